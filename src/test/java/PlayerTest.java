import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

public class PlayerTest {
    @Test
    public void choosesAnEmptySlotAndEntersAName() throws Exception {
        Phone.boot();
        for (int i = 0; i < 3; i++) {
            assertEquals(MainCanvas.texts[167], NameList.profileNames[i]);
        }
        NameList.profileNames[0] = "AD";
        NameList.save();
        Dialog list = Phone.playerList();
        assertEquals(3, list.items.length);
        assertEquals(MainCanvas.texts[168], list.titleItem.lines[0]);
        assertEquals("AD", list.items[0].lines[0]);
        assertEquals(MainCanvas.texts[167], list.items[1].lines[0]);
        // Up from the first row wraps to the last; down wraps back and moves on to slot 1.
        Phone.press(Phone.UP);
        assertEquals(2, list.focusIndex);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        assertEquals(1, list.focusIndex);
        Phone.choose(list);
        Phone.waitFor(() -> MainCanvas.currentScreen == MainCanvas.game && MainCanvas.inputMode == 0);
        assertEquals(1, NameList.currentSlot);

        // Left soft on an empty entry does nothing.
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(0, MainCanvas.inputMode);

        // "AD" is slot 0's name: refused, and the entry stays open.
        Phone.press('2');
        Thread.sleep(800);
        Phone.press('3');
        Thread.sleep(800);
        Phone.press(Phone.LEFT_SOFT);
        Thread.sleep(200);
        assertEquals(MainCanvas.texts[167], NameList.profileNames[1]);
        assertEquals(0, MainCanvas.inputMode);

        // Right soft deletes both characters, then returns to the list.
        Phone.press(Phone.RIGHT_SOFT);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.settled(list);
        assertEquals(-1, MainCanvas.inputMode);

        Phone.choose(list);
        Phone.waitFor(() -> MainCanvas.inputMode == 0);
        // 2 twice within 600 ms gives B; 3 is another key and moves on; after a pause 3 starts anew.
        Phone.press('2');
        Phone.press('2');
        Phone.press('3');
        Thread.sleep(800);
        Phone.press('3');
        // Alternate keys each move on, and the entry stops at 8 characters.
        for (int i = 0; i < 3; i++) {
            Phone.press('2');
            Phone.press('3');
        }
        Thread.sleep(800);
        Phone.press(Phone.LEFT_SOFT);
        Phone.settled(GameScreen.mainMenu);
        assertEquals("BDDADADA", NameList.profileNames[1]);
        assertEquals(-1, MainCanvas.inputMode);

        NameList.profileNames[1] = "";
        NameList.load();
        assertEquals("BDDADADA", NameList.profileNames[1]);
        assertSame(GameScreen.mainMenu, MainCanvas.currentScreen);
    }
}
