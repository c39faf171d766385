/*
 * Pauses and resumes the running MIDlet through the host, first from the title (state 2) and then
 * from the player list (state 100). It checks that the pause screen (state 4) stays silent and
 * that a key afterwards returns to the earlier state with the same dialog and focus. Music comes
 * back after the pause only while sound is on.
 */
import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class PauseTest {
    /**
     * The host pauses and resumes the MIDlet; a key then leaves the pause screen.
     */
    private static void pauseAndResume(int expectedState) throws Exception {
        MIDletBridge.getMIDletAccess(Main.instance).pauseApp();
        Phone.waitFor(() -> MainCanvas.state == 4);
        assertEquals(expectedState, MainCanvas.previousState);
        // No notes may sound while the pause screen is up.
        assertEquals(0, Speaker.notesDuring(1200));
        MIDletBridge.getMIDletAccess(Main.instance).startApp();
        // startApp alone does not leave the pause screen; a key is needed, and the digit 5 maps to
        // the any-key bit 32.
        assertEquals(4, MainCanvas.state);
        Phone.press('5');
        Phone.waitFor(() -> MainCanvas.state == expectedState);
    }

    @Test
    public void pausesTheTitleAndADialogAndTheMusicFollows() throws Exception {
        Phone.boot();
        assertTrue(Speaker.notesDuring(1200) > 0);
        pauseAndResume(2);
        assertTrue(Speaker.notesDuring(1500) > 0);

        // Down moves focus to row 1, and that position must survive the pause.
        Dialog list = Phone.playerList();
        Phone.press(Phone.DOWN);
        pauseAndResume(100);
        assertSame(list, MainCanvas.currentScreen);
        assertEquals(1, list.state);
        assertEquals(1, list.focusIndex);
        assertTrue(Speaker.notesDuring(1500) > 0);

        // With the sound off, the music stays off after a pause.
        MainCanvas.enableSound = false;
        // Sound off plus a stop leaves nothing to resume, so the pause must not restart any music.
        MusicPlayer.stopPlayer();
        pauseAndResume(100);
        assertEquals(0, Speaker.notesDuring(1500));
        assertEquals(0, MainCanvas.resumeState);
    }
}
