/*
 * Plays MIDI resources /sound/N.mid, tracking one looping sound index and one single-play sound
 * index. play and stop2 record a request and start a new thread that runs run. run stops or closes
 * the current players, creates or reuses the requested player and starts it. The busy flag is set
 * during run, so new requests wait. playerUpdate restarts the looping sound when it stops or the
 * device becomes available again.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class SoundPlayer implements Runnable, PlayerListener {
    /**
     * Number of player slots, which also bounds the sound indices.
     */
    private int playerCount;
    private Player[] players;
    /**
     * Loop count requested for each slot; 1 marks a single play, and any other nonzero value makes
     * a looping sound.
     */
    private int[] loopCounts;
    private int requestedIndex;
    private int loopingIndex;
    private int oneShotIndex;
    /**
     * 0 means nothing pending, 1 a play request and 2 stop everything.
     */
    private int pendingAction = 0;
    private boolean busy = false;

    public static SoundPlayer create() {
        SoundPlayer sp = new SoundPlayer();
        // playerCount is 15 here because the constructor has already run.
        sp.loopCounts = new int[sp.playerCount];
        if (sp.loopCounts == null) return null;
        sp.players = new Player[sp.playerCount];
        if (sp.players == null) return null;
        return sp;
    }

    protected SoundPlayer() {
        this.playerCount = 15;
        this.loopCounts = null;
        this.players = null;
        this.requestedIndex = -1;
        this.loopingIndex = -1;
        this.oneShotIndex = -1;
        this.pendingAction = 0;
        this.busy = false;
    }

    public final synchronized void play(int index, int loops) {
        while (busy) {
            try {
                Thread.sleep(10);
            } catch (Exception e) {
            }
        }

        // Negative indices and a loop count of 0 are ignored.
        if (index >= 0 && loops != 0) {
            // Asking for the sound that is already looping leaves it running.
            if (index == loopingIndex) {
                return;
            }

            requestedIndex = index;
            loopCounts[requestedIndex] = loops;
            pendingAction = 1;
            (new Thread(this)).start();
        }
    }

    public final synchronized void stop2() {
        while (busy) {
            try {
                Thread.sleep(10);
            } catch (Exception e) {
            }
        }

        // Both current sounds are closed once run executes.
        pendingAction = 2;
        (new Thread(this)).start();
    }

    //声音停止、播放
    public final synchronized void run() {
        InputStream is = null;

        busy = true;

        // A sound that is neither the looping one nor the single-play one turns the request into a
        // full stop, so both current sounds close before it starts.
        if ((requestedIndex >= 0) && (requestedIndex != loopingIndex) && (requestedIndex != oneShotIndex)) {
            pendingAction = 2;
        }

        if (pendingAction > 0) {
            // Reached when the requested sound matches a current one: a looping request closes the
            // current looping player, and a single-play request stops the current single-play
            // player.
            if ((pendingAction == 1)
                    && (loopingIndex >= 0)
                    && (requestedIndex >= 0)
                    && (loopCounts[requestedIndex] != 1)) {
                //声音停止部分代码
                players[loopingIndex].close();
                players[loopingIndex] = null;
                loopingIndex = -1;
            } else if ((pendingAction == 1)
                    && (oneShotIndex >= 0)
                    && (requestedIndex >= 0)
                    && (loopCounts[requestedIndex] == 1)) {
                try {
                    // Stopping keeps the player for reuse; if stop throws, the player is closed
                    // and its slot cleared.
                    players[oneShotIndex].stop();
                } catch (Exception e) {
                    players[oneShotIndex].close();
                    players[oneShotIndex] = null;
                }

                oneShotIndex = -1;
            } else if (pendingAction == 2) {
                //声音停止部分代码
                if (loopingIndex >= 0) {
                    players[loopingIndex].close();
                    players[loopingIndex] = null;
                    loopingIndex = -1;
                }

                if (oneShotIndex >= 0) {
                    players[oneShotIndex].close();
                    players[oneShotIndex] = null;
                    oneShotIndex = -1;
                }
            }
            pendingAction = 0;
        }

        if (requestedIndex >= 0) {
            try {
                //声音播放部分代码
                if ((players[requestedIndex] == null)
                        || (players[requestedIndex].getState() == Player.CLOSED)) {
                    is = getClass().getResourceAsStream("/sound/" + requestedIndex + ".mid");
                    // A player is created only when its slot is empty or closed, so a stopped
                    // single-play player restarts without reloading its resource.
                    players[requestedIndex] = Manager.createPlayer(is, "audio/midi");
                    players[requestedIndex].realize();
                    players[requestedIndex].addPlayerListener(this);
                    players[requestedIndex].prefetch();
                }

                // The loop count is set before each start; under MMAPI, -1 loops without end.
                players[requestedIndex].setLoopCount(loopCounts[requestedIndex]);
                players[requestedIndex].start();
            } catch (Exception e) {
                // On failure the slot is cleared and play is called again, which starts a fresh
                // thread that retries the same sound.
                if (players[requestedIndex] != null) {
                    players[requestedIndex].close();
                }
                players[requestedIndex] = null;
                busy = false;
                play(requestedIndex, loopCounts[requestedIndex]);
                return;
            }

            // The request becomes the single-play or the looping sound according to its loop
            // count.
            if (loopCounts[requestedIndex] == 1) {
                oneShotIndex = requestedIndex;
            } else {
                loopingIndex = requestedIndex;
            }

            requestedIndex = -1;
        }
        busy = false;
    }

    public final void playerUpdate(Player player, String event, Object eventData) {
        if (!busy) {
            // Events that arrive during run are ignored; only the looping player's stopped or
            // device-available event triggers a restart with its stored loop count.
            if ((loopingIndex >= 0)
                    && (player.equals(players[loopingIndex]))
                    && ((event.equals("deviceAvailable")) || (event.equals("stopped")))) {
                int index = loopingIndex;
                // Cleared before calling play, so the same-index check in play does not reject the
                // restart.
                loopingIndex = -1;
                play(index, loopCounts[index]);
            }
        }
    }
}
