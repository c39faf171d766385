/*
 * Boots with an extra ms-multiLang property of fr and checks that the French string table, the
 * title menu's first line and the French splash strip are the ones loaded.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class FrenchStartTest {
    @Test
    public void loadsTheFrenchTableAndImages() throws Exception {
        Phone.boot("ms-multiLang: fr");
        assertTrue(MainCanvas.frenchLocale);
        assertEquals("fr", MainCanvas.texts[102]);
        assertEquals(MainCanvas.texts[164], MainCanvas.current.titleMenu.lines[0]);
        // The French splash strip, not the English one, is on the title.
        int[] pixel = new int[1];
        MainCanvas.current.splashImage.image.getRGB(pixel, 0, 1, 0, 0, 1, 1);
        // getRGB returns the alpha byte as well, so the mask keeps only the colour for the
        // comparison.
        assertEquals(0xC62828, pixel[0] & 0xFFFFFF);
    }
}
