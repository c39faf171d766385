/*
 * Walks the main menu on a booted MIDlet. It names slot 2, picks that player from the list, then
 * opens each of the six rows in turn, checks what the row shows or changes, and goes back with the
 * right soft key. Exit ends the game loop, and the sound option is checked in the stored record
 * and again after a fresh load of it. Every step waits on Phone.settled, because a dialog takes
 * keys only once it is current and in state 1.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class MainMenuTest {
    /**
     * Returning only once the menu is current and settled lets callers use this as the wait for
     * the menu to come back.
     */
    private static Dialog menu() throws Exception {
        Phone.settled(GameScreen.mainMenu);
        return GameScreen.mainMenu;
    }

    /**
     * Focuses row index of the settled main menu and chooses it.
     */
    private static void open(int index) throws Exception {
        focus(index);
        Phone.choose(GameScreen.mainMenu);
    }

    /**
     * Each pass waits for the settled menu again, so a down press is never sent while the menu is
     * still entering.
     */
    private static void focus(int index) throws Exception {
        while (menu().focusIndex != index) {
            Phone.press(Phone.DOWN);
        }
    }

    private static void back(Dialog screen) throws Exception {
        Phone.settled(screen);
        // Right soft maps to the back bit 128; the menu() call after it makes back wait until the
        // main menu has returned.
        Phone.press(Phone.RIGHT_SOFT);
        menu();
    }

    @Test
    public void everyRowDoesItsJob() throws Exception {
        Phone.boot();
        NameList.profileNames[2] = "ZED";
        NameList.save();
        Dialog list = Phone.playerList();
        // Up from the first row wraps to slot 2; its name is not the empty-slot text, so choosing
        // it goes straight to the main menu instead of the name entry.
        Phone.press(Phone.UP);
        Phone.choose(list);
        Dialog menu = menu();
        assertEquals(MainCanvas.texts[132], menu.items[0].lines[0]);
        assertEquals(6, menu.items.length);

        // More games asks the phone to open ms-demoUrl, then the menu comes back.
        PrintStream out = System.out;
        // The headless host reports the platform request on standard output, which is captured
        // here; finally puts System.out back even if the wait for the menu times out.
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            open(0);
            menu();
        } finally {
            System.setOut(out);
        }
        String url = MainCanvas.getAppProperty("ms-demoUrl");
        assertTrue(url.startsWith("http://localhost"));
        assertTrue(printed.toString(), printed.toString().contains("following URL: " + url));

        // Statistics: the current player's name as title, two rows a page.
        open(1);
        // The statistics dialog is reached through NameList.currentMenu, and its title is the name
        // given to slot 2 above.
        Dialog stats = NameList.currentMenu;
        Phone.settled(stats);
        assertEquals("ZED", stats.titleItem.lines[0]);
        assertEquals(MainCanvas.texts[179], stats.items[0].lines[0]);
        // With two rows a page, one down press moves the window by a whole page, from offset 0 to
        // 2.
        Phone.press(Phone.DOWN);
        assertEquals(2, stats.scrollOffset);
        back(stats);

        // Options: the sound row turns the sound off and saves it in record 0.
        open(2);
        Dialog options = MainCanvas.game.optionsScreen;
        Phone.settled(options);
        // The row reads the sound label, then texts[34] while sound is on and texts[35] once it is
        // off.
        assertEquals(MainCanvas.texts[196] + " " + MainCanvas.texts[34], options.items[0].lines[0]);
        Phone.choose(options);
        // Choosing the row resets the options dialog, so it must settle again before its new text
        // is read.
        Phone.settled(options);
        assertFalse(MainCanvas.enableSound);
        assertEquals(MainCanvas.texts[196] + " " + MainCanvas.texts[35], options.items[0].lines[0]);
        assertFalse(soundField());
        back(options);

        // Help pages with down; About is centred and shorter than the text box.
        open(3);
        Dialog help = MainCanvas.helpDialog;
        Phone.settled(help);
        assertTrue(help.itemCount > help.visibleCount);
        Phone.press(Phone.DOWN);
        assertTrue(help.scrollOffset > 0);
        assertEquals(help.scrollOffset, help.items[0].firstLine);
        back(help);
        open(4);
        Dialog about = MainCanvas.aboutDialog;
        Phone.settled(about);
        assertEquals(MainCanvas.texts[199], about.titleItem.lines[0]);
        assertTrue(about.items[0].height < about.contentBottom - about.contentTop - 8);
        back(about);

        // Exit ends the loop; destroyApp saves record 0, and a fresh start reads the sound back.
        MainCanvas.enableSound = true;
        MainCanvas.saveRecord(0);
        open(2);
        Phone.choose(options);
        Phone.settled(options);
        back(options);
        focus(5);
        // Fire on row 5 takes the default branch of the menu's action, which quits.
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> !MainCanvas.running);
        assertFalse(soundField());
        // initGame's first read at a start: loadRecord(0).
        MainCanvas.enableSound = true;
        Method loadRecord = MainCanvas.class.getDeclaredMethod("loadRecord", int.class);
        loadRecord.setAccessible(true);
        loadRecord.invoke(null, 0);
        assertFalse(MainCanvas.enableSound);
    }

    /**
     * Record MILLIONAIRE40 begins with an int, skipped here, followed by the sound flag.
     */
    private static boolean soundField() throws Exception {
        byte[] record = MainCanvas.readRecord("MILLIONAIRE40");
        assertNotNull(record);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
        in.readInt();
        return in.readBoolean();
    }
}
