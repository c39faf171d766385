/*
 * Plays MIDI tracks through the MMAPI, one Player at a time. loadTracks reads each track's bytes
 * by resource id once. play maps a request through trackIndex and remembers a looping track in
 * MainCanvas.resumeState. When MainCanvas.enableSound is set and MainCanvas.suspended is not, play
 * replaces any current player with a new one. isReady uses resumeState to restart the remembered
 * track when nothing is playing.
 */
import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class MusicPlayer implements PlayerListener {
    private static byte[][] tracks;
    private static Player player;
    /**
     * Resource id for each track; -1 marks a slot with no track, which loadTracks leaves null.
     */
    private static int[] trackIds = {90, 83, 84, 89, 87, 85, 86, 88, 91, -1, -1, -1};
    /**
     * Only tracks 0 to 2 loop, and play records only those for resuming.
     */
    private static boolean[] trackLoops = {true, true, true, false, false, false, false, false, false, false, false, false};
    /**
     * Maps a play request to a track; here every request maps to the track with the same number.
     */
    private static int[] trackIndex = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11};

    public final void playerUpdate(Player source, String event, Object eventData) {
    }

    public static void loadTracks() {
        try {
            tracks = new byte[trackIds.length][];
            for (int i = 0; i < tracks.length; i++) {
                if (trackIds[i] == -1) {
                    tracks[i] = null;
                } else {
                    tracks[i] = MainCanvas.loadResById(trackIds[i]);
                }
            }
        } catch (Exception e) {
        }
    }

    public static void play(int request) {
        int track = trackIndex[request];
        if (track == -1) {
            return;
        }
        // Recorded before the on/off checks, so a looping track requested while sound is off is
        // still remembered for isReady. A one-shot track clears the value to -1.
        MainCanvas.resumeState = trackLoops[track] ? track : -1;
        if (!MainCanvas.enableSound || MainCanvas.suspended) {
            return;
        }
        try {
            // The old player is stopped and closed first, so at most one player exists.
            stopPlayer();
            player = Manager.createPlayer(new ByteArrayInputStream(tracks[track]), "audio/midi");
            // realize and then prefetch move the player through the MMAPI lifecycle before start.
            player.realize();
            player.prefetch();
            // -1 loops without end, and 1 plays once.
            player.setLoopCount(trackLoops[track] ? -1 : 1);
            VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
            if (control != null) {
                // Sets volume to 50 on the 0 to 100 scale, when the player offers a volume
                // control.
                control.setLevel(50);
            }
            player.start();
        } catch (Exception e) {
        }
    }

    public static void stopPlayer() {
        try {
            if (player != null) {
                player.stop();
                player.close();
                player = null;
                System.gc();
            }
        } catch (Exception e) {
        }
    }

    private static boolean isStarted() {
        if (player != null) {
            return player.getState() == Player.STARTED;
        }
        return false;
    }

    /**
     * Returns false only when a remembered looping track should be playing, a restart was tried,
     * and the player still has not started; otherwise returns true.
     */
    public static boolean isReady() {
        int track = MainCanvas.resumeState;
        if (MainCanvas.enableSound && track != -1 && !isStarted()) {
            play(track);
            return isStarted();
        }
        return true;
    }
}
