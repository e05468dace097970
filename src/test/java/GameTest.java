/*
 * Drives the real Abreact MIDlet in MicroEmulator's headless mode through menu, name form, venting
 * and MMS sending. Helpers start a fresh game, read what the display shows, count painted pixels,
 * reach SoundPlayer's private players by reflection, and press keys by game action. The MMS tests
 * point the system property mms.outbox at a new temporary folder and read back the delivered part
 * files and the summary printed on standard output. Every test calls start first, which ends the
 * previous test's game.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** What the game does, each part started in MicroEmulator as the README's start command does. */
public class GameTest {

    /** Ends the last test's game, starts a new Abreact in the headless emulator and waits for its canvas. */
    static Abreact start() throws InterruptedException {
        // The old game is paused and then destroyed before a new one starts.
        MIDlet old = MIDletBridge.getCurrentMIDlet();
        if (old instanceof Abreact) {
            ((Abreact) old).pauseApp();
            ((Abreact) old).destroyApp(true);
        }
        Headless.main(new String[] {"--appclassloader", "system", "Abreact"});
        // Polls for up to 50 × 100 ms until a different MIDlet is current and showing its canvas;
        // after a timeout it returns whatever MIDlet is current.
        for (int i = 0; i < 50 && (MIDletBridge.getCurrentMIDlet() == old || canvas(current()) == null); i++) {
            Thread.sleep(100);
        }
        return current();
    }

    static Abreact current() {
        return (Abreact) MIDletBridge.getCurrentMIDlet();
    }

    static MainCanvas canvas(Abreact midlet) {
        // Gives null while no MIDlet or canvas is shown yet, so start's wait loop can keep
        // polling.
        Object shown = midlet == null ? null : Display.getDisplay(midlet).getCurrent();
        return shown instanceof MainCanvas ? (MainCanvas) shown : null;
    }

    /** What the display shows once its pending change has been made. */
    static Object shown(Abreact midlet) throws InterruptedException {
        Thread.sleep(200);
        return Display.getDisplay(midlet).getCurrent();
    }

    /**
     * Counts the non-white pixels the canvas paints inside a rectangle; the most of three paints,
     * as the emulator paints the same off-screen image at the same time.
     */
    static int inked(MainCanvas canvas, int x, int y, int w, int h) {
        // paint is called on a private image, not the screen, so the test can read the pixels
        // back.
        Image image = Image.createImage(canvas.getWidth(), canvas.getHeight());
        int[] rgb = new int[w * h];
        int most = 0;
        for (int n = 0; n < 3; n++) {
            canvas.paint(image.getGraphics());
            // With w as the scan length, getRGB copies only the asked-for rectangle into rgb.
            image.getRGB(rgb, 0, w, x, y, w, h);
            int count = 0;
            for (int i = 0; i < rgb.length; i++) {
                // Any colour other than white counts, so red menu text counts as well.
                count += (rgb[i] & 0xFFFFFF) != 0xFFFFFF ? 1 : 0;
            }
            most = Math.max(most, count);
        }
        return most;
    }

    static Player player(SoundPlayer sound, int index) throws Exception {
        // Reflection reads SoundPlayer's private players array.
        Field players = SoundPlayer.class.getDeclaredField("players");
        players.setAccessible(true);
        return ((Player[]) players.get(sound))[index];
    }

    static boolean started(SoundPlayer sound, int index) throws Exception {
        // Polls for up to 5 seconds, because players start on another thread.
        for (int i = 0; i < 50; i++) {
            Player p = player(sound, index);
            if (p != null && p.getState() == Player.STARTED) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }

    static void press(MainCanvas canvas, int gameAction) {
        // getKeyCode turns the game action into a key code, which keyPressed maps back with
        // getGameAction.
        canvas.keyPressed(canvas.getKeyCode(gameAction));
    }

    /** From the main menu through the name step to the venting screen. */
    static MainCanvas vent(Abreact midlet, String name) throws InterruptedException {
        MainCanvas canvas = canvas(midlet);
        // FIRE on the first menu item opens the name form, and okCommand submits it.
        press(canvas, Canvas.FIRE);
        midlet.nameField.setString(name);
        midlet.commandAction(midlet.okCommand, midlet.inputForm);
        return canvas;
    }

    @Test
    public void startShowsMenuWithMusicPausesAndExits() throws Exception {
        Abreact midlet = start();
        MainCanvas canvas = canvas(midlet);
        assertEquals(2, canvas.state);
        assertTrue("menu text", inked(canvas, 0, 88, canvas.getWidth(), 40) > 50);
        assertTrue("background music", started(canvas.sound, 0));

        midlet.pauseApp();
        Thread.sleep(300);
        // While paused, the music slot is empty.
        assertNull(player(canvas.sound, 0));
        midlet.startApp();
        assertTrue("music again", started(canvas.sound, 0));

        press(canvas, Canvas.DOWN);
        assertEquals(1, canvas.menuIndex);
        press(canvas, Canvas.FIRE);
        // Choosing the second item destroys the MIDlet, so a different one (or none) becomes
        // current.
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void nameStepOpensVentingAndMainMenuReturns() throws Exception {
        Abreact midlet = start();
        MainCanvas canvas = canvas(midlet);
        press(canvas, Canvas.FIRE);
        assertSame(midlet.inputForm, shown(midlet));
        assertEquals(midlet.prompts[0], midlet.inputForm.getTitle());
        try {
            // The name field was limited to 9 characters, so 10 throw.
            midlet.nameField.setString("一二三四五六七八九十");
            fail("a name longer than 9 characters");
        } catch (IllegalArgumentException expected) {
        }
        midlet.commandAction(midlet.mainMenuCommand, midlet.inputForm);
        assertEquals(2, canvas.state);
        assertSame(canvas, shown(midlet));

        // The name row is measured before and after, because a name must add ink there.
        int before = inked(canvas, 0, 4, canvas.getWidth(), 14);
        vent(midlet, "王五");
        assertSame(canvas, shown(midlet));
        assertEquals(3, canvas.state);
        assertEquals("王五", canvas.playerName);
        assertTrue("name drawn", inked(canvas, 0, 4, canvas.getWidth(), 14) > before);
    }

    @Test
    public void hitsClimbTheLevelsWithTheChosenTool() throws Exception {
        Abreact midlet = start();
        MainCanvas canvas = vent(midlet, "李四");
        press(canvas, Canvas.LEFT);
        // LEFT from tool 0 wraps to 3, and two RIGHT presses then give 1.
        assertEquals(3, canvas.subIndex);
        press(canvas, Canvas.RIGHT);
        press(canvas, Canvas.RIGHT);
        assertEquals(1, canvas.subIndex);

        int[] levels = new int[30];
        for (int i = 0; i < levels.length; i++) {
            press(canvas, Canvas.FIRE);
            levels[i] = canvas.selectedGroup;
        }
        // Tool 1 plays sound 1 + 1 = 2.
        assertTrue("hit sound of tool 1", started(canvas.sound, 2));
        // levels[i] holds the level after hit i+1: hit 3 gives 3/4 = 0, hit 4 gives 1, hit 8 gives
        // 2, and score stops at 23, so the level stops at 5.
        assertEquals(0, levels[2]);
        assertEquals(1, levels[3]);
        assertEquals(2, levels[7]);
        assertEquals(5, levels[29]);
        assertEquals(23, canvas.score);
        assertTrue("picture shown", inked(canvas, 40, 30, 96, 96) > 1000);

        // KEY_STAR is passed as a raw key code, because the canvas checks the star key by code.
        canvas.keyPressed(Canvas.KEY_STAR);
        assertEquals(2, canvas.state);
        assertEquals(0, canvas.menuIndex);
    }

    /** Sends from the phone step and waits for the sender; returns what the network printed. */
    static String send(Abreact midlet, MainCanvas canvas, String number) throws Exception {
        canvas.keyPressed(Canvas.KEY_POUND);
        assertSame(midlet.inputForm, shown(midlet));
        // In the phone step the shared nameField takes the number, and phoneField takes the title
        // text, which the test later finds in the printed output.
        midlet.nameField.setString(number);
        midlet.phoneField.setString("看看");
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The MMS connection prints its summary to System.out, so output is captured as UTF-8
        // around the send.
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            midlet.commandAction(midlet.okCommand, midlet.inputForm);
            assertEquals(9, canvas.state);
            // Waits up to 10 seconds for the composer to finish.
            for (int i = 0; i < 100 && (canvas.composer == null || !canvas.composer.done); i++) {
                Thread.sleep(100);
            }
        } finally {
            // The finally block puts the real stdout back even if an assertion fails.
            System.setOut(out);
        }
        return printed.toString("UTF-8");
    }

    /** A new, empty outbox for the MMS network stand-in. */
    static File outbox() throws Exception {
        File outbox = Files.createTempDirectory("outbox").toFile();
        // The MMS connection's send reads this property to choose its delivery folder.
        System.setProperty("mms.outbox", outbox.getPath());
        return outbox;
    }

    @Test
    public void mmsCarriesTextAndTheLevelPicture() throws Exception {
        File outbox = outbox();
        Abreact midlet = start();
        MainCanvas canvas = vent(midlet, "李四");
        // Eight hits make score 8 and level 2, so the message must carry mms/2.png.
        for (int i = 0; i < 8; i++) {
            press(canvas, Canvas.FIRE);
        }

        String printed = send(midlet, canvas, "13800138000");
        assertTrue(canvas.composer.success);
        assertTrue(printed, printed.contains("看看—《发泄吧》提供"));
        File[] parts = new File(outbox, "13800138000").listFiles();
        // Part files are named by content ID plus MIME subtype: id0.plain for the text and id1.png
        // for the picture.
        assertEquals(2, parts.length);
        byte[] picture = Files.readAllBytes(new File("src/main/resources/mms/2.png").toPath());
        assertArrayEquals(picture, Files.readAllBytes(new File(outbox, "13800138000/id1.png").toPath()));
        assertTrue(new String(Files.readAllBytes(new File(outbox, "13800138000/id0.plain").toPath()), "UTF-8")
                .contains("发泄吧"));

        // Once the send is done, any key returns to venting.
        canvas.keyPressed(Canvas.KEY_NUM5);
        assertEquals(3, canvas.state);
    }

    @Test
    public void emptyNumberFailsAndDeliversNothing() throws Exception {
        File outbox = outbox();
        Abreact midlet = start();
        MainCanvas canvas = vent(midlet, "李四");

        send(midlet, canvas, "");
        assertFalse(canvas.composer.success);
        assertEquals(0, outbox.list().length);
    }
}
