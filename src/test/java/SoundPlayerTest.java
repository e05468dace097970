/*
 * Tests SoundPlayer by watching the players in its private array. A repeated one-shot reuses its
 * player, and starting another index closes the earlier players. A looping sound that reports
 * STOPPED is restarted on the same player, and a sound whose file is missing does not block later
 * requests. Each test makes its own SoundPlayer and stops it at the end.
 */
import static org.junit.Assert.*;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

import org.junit.BeforeClass;
import org.junit.Test;

/** SoundPlayer's rules, read from the state of its players. */
public class SoundPlayerTest {

    @BeforeClass
    public static void emulator() throws Exception {
        GameTest.start().pauseApp();
    }

    static boolean closed(SoundPlayer sound, int index) throws Exception {
        // Polls for up to 3 seconds, because closing happens on SoundPlayer's own thread.
        for (int i = 0; i < 30 && GameTest.player(sound, index) != null; i++) {
            Thread.sleep(100);
        }
        return GameTest.player(sound, index) == null;
    }

    @Test
    public void oneShotIsReusedLoopingIsKeptAndANewSoundStopsThem() throws Exception {
        SoundPlayer sound = SoundPlayer.create();
        sound.play(1, 1);
        assertTrue(GameTest.started(sound, 1));
        Player hit = GameTest.player(sound, 1);
        sound.play(1, 1);
        assertTrue(GameTest.started(sound, 1));
        // Playing the same one-shot again keeps the same Player object.
        assertSame(hit, GameTest.player(sound, 1));

        sound.play(0, -1);
        assertTrue(GameTest.started(sound, 0));
        assertTrue("an untracked sound stops the one-shot", closed(sound, 1));
        Player music = GameTest.player(sound, 0);
        sound.play(0, -1);
        // Asking again for the looping sound that is already playing keeps the same player.
        assertSame(music, GameTest.player(sound, 0));

        sound.play(2, 1);
        assertTrue(GameTest.started(sound, 2));
        assertTrue("an untracked sound stops the looping one", closed(sound, 0));
        sound.stop2();
        assertTrue(closed(sound, 2));
    }

    @Test
    public void loopingSoundRestartsWhenItStops() throws Exception {
        SoundPlayer sound = SoundPlayer.create();
        sound.play(0, -1);
        assertTrue(GameTest.started(sound, 0));
        Player music = GameTest.player(sound, 0);
        music.stop();
        // Restarting must reuse the player rather than create a new one.
        sound.playerUpdate(music, PlayerListener.STOPPED, null); // the emulator's MIDI player reports only endOfMedia
        assertTrue(GameTest.started(sound, 0));
        assertSame(music, GameTest.player(sound, 0));
        sound.stop2();
        assertTrue(closed(sound, 0));
    }

    @Test(timeout = 20000)
    public void soundThatFailsToStartLeavesLaterSoundsWorking() throws Exception {
        SoundPlayer sound = SoundPlayer.create();
        sound.play(14, 1); // a valid index with no /sound/14.mid
        Thread.sleep(500); // its worker runs before the next request
        sound.play(1, 1);
        // The earlier failed start must not stop this one from reaching STARTED.
        assertTrue(GameTest.started(sound, 1));
        sound.stop2();
        assertTrue(closed(sound, 1));
    }
}
