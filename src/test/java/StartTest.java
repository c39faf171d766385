/*
 * Boots the game through Phone.boot, then checks the first title-menu line, the English locale,
 * resume and sprite state, and that music reaches the counting Speaker.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class StartTest {
    @Test
    public void reachesTheTitleWithItsTextAndMusic() throws Exception {
        Phone.boot();
        assertEquals(MainCanvas.texts[164], MainCanvas.current.titleMenu.lines[0]);
        assertEquals("en", MainCanvas.texts[102]);
        assertFalse(MainCanvas.frenchLocale);
        assertEquals(0, MainCanvas.resumeState);
        // Passes if any note arrives within 1.5 seconds.
        assertTrue(Speaker.notesDuring(1500) > 0);
        assertEquals(0, GameScreen.spriteStyle);
    }
}
