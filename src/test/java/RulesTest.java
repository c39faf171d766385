/*
 * Checks the rules the MIDlet rests on, one at a time, after a single shared boot: text handling,
 * resources and packed entries, sprite frames, arithmetic helpers, record and profile storage,
 * dialog and row state machines, music memory and key bits. Dialogs and rows are stepped by
 * calling update directly, with MainCanvas.keysPressed set for a key, so each state change can be
 * counted update by update.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The rules the jobs rest on, on the real MIDlet's classes after a start; the game loop is then
 * stopped so that the tests drive dialogs and rows themselves.
 */
public class RulesTest {
    /**
     * Records what a dialog reports.
     */
    static final class Listener extends Screen {
        /**
         * -1 marks that no report has come yet, since 0 and 1 are real codes and states.
         */
        int code = -1;
        int state = -1;

        Listener() {
            super(MainCanvas.current);
        }

        /**
         * Only the last report is kept, and the message is ignored.
         */
        public void onAction(Dialog sender, int code, String message, byte state) {
            this.code = code;
            this.state = state;
        }
    }

    @BeforeClass
    public static void start() throws Exception {
        Phone.boot();
        MainCanvas.quit();
        // The loop's last frame, then its exit, which stops the music.
        Thread.sleep(300);
    }

    /**
     * Measures in font 4, the font id passed to wrapText below, so a limit equal to a string's
     * width fits exactly that string.
     */
    private static int width(String text) {
        return TextRenderer.measure(4, text);
    }

    @Test
    public void wrapTextBreaksAtSpacesNewlinesLongWordsAndWideCharacters() {
        // A limit of exactly the width of "aa bb" keeps both words on one line and moves "cc" on;
        // in the next case the newline forces a break even with 200 pixels of room.
        assertArrayEquals(new String[]{"aa bb", "cc"}, MainCanvas.wrapText("aa bb cc", width("aa bb"), 4));
        assertArrayEquals(new String[]{"aa", "bb cc"}, MainCanvas.wrapText("aa\nbb cc", 200, 4));
        // A word wider than the line is cut at the limit, giving abcd and efgh, and the space then
        // starts ij on its own line.
        String[] cut = MainCanvas.wrapText("abcdefgh ij", width("abcd"), 4);
        assertEquals("abcd", cut[0]);
        assertEquals("efgh", cut[1]);
        assertEquals("ij", cut[2]);
        // Three wide characters with no spaces break by width, two fitting on the first line.
        String wide = "\u65e5\u672c\u8a9e";
        assertArrayEquals(new String[]{"\u65e5\u672c", "\u8a9e"}, MainCanvas.wrapText(wide, width("\u65e5\u672c"), 4));
    }

    @Test
    public void formatTextReplacesMarkersInOrderAndGetTextSurvivesTheEnd() {
        String[] texts = MainCanvas.texts;
        String saved = texts[6];
        // Each %U takes the next argument in order: a third argument with no marker is ignored,
        // and a marker with no argument stays as written.
        texts[6] = "%U of %U";
        try {
            assertEquals("3 of 5", MainCanvas.formatText(6, new String[]{"3", "5", "7"}));
            assertEquals("3 of %U", MainCanvas.formatText(6, new String[]{"3"}));
        } finally {
            // The string table is shared by every test, so the entry is put back even when an
            // assertion fails.
            texts[6] = saved;
        }
        // An index one past the end gives a "No text: " message with that index instead of
        // throwing.
        assertEquals("No text: " + texts.length, MainCanvas.getText(texts.length));
    }

    /**
     * Decodes the PNG and returns its top-left pixel without the alpha byte.
     */
    private static int firstPixel(byte[] png) {
        int[] pixel = new int[1];
        Image.createImage(png, 0, png.length).getRGB(pixel, 0, 1, 0, 0, 1, 1);
        return pixel[0] & 0xFFFFFF;
    }

    @Test
    public void resourcesPalettesAndPackedEntries() throws Exception {
        byte[] lozenge = MainCanvas.loadResById(48);
        byte[] palette = MainCanvas.loadResById(107);
        // Bytes 8, 9 and 10 of resource 107 are read as red, green and blue; splicing it into
        // resource 48 must turn that image's first pixel, not already this colour, into it.
        int colour = (palette[8] & 0xFF) << 16 | (palette[9] & 0xFF) << 8 | palette[10] & 0xFF;
        assertTrue(firstPixel(lozenge) != colour);
        assertEquals(colour, firstPixel(MainCanvas.spliceBytes(lozenge, palette)));

        // An id with bits above the low 16 set, and a negative id, both give null.
        assertNull(MainCanvas.loadResById(1 << 16 | 48));
        assertNull(MainCanvas.loadResById(-1));

        // Three entries, each an int length followed by that many bytes: {1}, {1, 2} and {1, 2,
        // 3}. Entry 1 is therefore {1, 2}, and asking for entry 3 runs past the end and gives
        // null.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (int i = 0; i < 3; i++) {
            out.writeInt(i + 1);
            out.write(new byte[]{1, 2, 3}, 0, i + 1);
        }
        assertArrayEquals(new byte[]{1, 2}, MainCanvas.extractEntry(1, bytes.toByteArray()));
        assertNull(MainCanvas.extractEntry(3, bytes.toByteArray()));
        // The animation keeps one frame per entry until extractEntry gives null, here after 7
        // entries.
        assertEquals(7, new Animation("lozenge").sprites.length);
    }

    @Test
    public void aTransformedFrameDrawsItsOwnPartOfTheSheet() {
        // A 2 by 1 sheet, red then blue, split into two 1-pixel frames; frame 1 drawn with
        // transform 2 must put blue at the origin, so the transform works only on that frame's own
        // part of the sheet.
        Sprite sheet = new Sprite(Image.createRGBImage(new int[]{0xFF0000, 0x0000FF}, 2, 1, false));
        Image screen = Image.createImage(4, 4);
        new Sprite(sheet.split(2)[1], 2).drawAt(screen.getGraphics(), 0, 0);
        int[] pixel = new int[1];
        screen.getRGB(pixel, 0, 1, 0, 0, 1, 1);
        assertEquals(0x0000FF, pixel[0] & 0xFFFFFF);
    }

    @Test
    public void fixedPointAndRandomRanges() {
        assertEquals(128, MainCanvas.fixedDiv(512, 1024));
        assertEquals(5, MainCanvas.fixedDiv(5, 200));
        assertEquals(768, MainCanvas.fixedMul(384, 512));
        // Both helpers must stay within 0 to 4; seededRand takes the size of a negative bound, so
        // -5 still gives 0 to 4.
        for (int i = 0; i < 200; i++) {
            int r = MainCanvas.randRange(5);
            assertTrue(r >= 0 && r < 5);
            int s = MainCanvas.seededRand(-5);
            assertTrue(s >= 0 && s < 5);
        }
        // A bound of 0 gives 0 from seededRand, while randRange(0) must throw ArithmeticException.
        assertEquals(0, MainCanvas.seededRand(0));
        try {
            MainCanvas.randRange(0);
            fail();
        } catch (ArithmeticException e) {
        }
    }

    @Test
    public void recordsAtIndexes() throws Exception {
        MainCanvas.writeRecordAt("rules", 2, new byte[]{9});
        assertArrayEquals(new byte[]{9}, MainCanvas.readRecordAt("rules", 2));
        // Index 0 is written after index 2 and must leave index 2 as it was.
        MainCanvas.writeRecordAt("rules", 0, new byte[]{4});
        assertArrayEquals(new byte[]{4}, MainCanvas.readRecordAt("rules", 0));
        assertArrayEquals(new byte[]{9}, MainCanvas.readRecordAt("rules", 2));
    }

    @Test
    public void profilesSaveInOrderAndClearSlotDeletesItsSave() throws Exception {
        // Each field and slot gets a value of its own, 4 + f * 10 + slot, for example 25 for field
        // 2 and slot 1, so a value saved into the wrong field or slot shows up.
        int[][] fields = {NameList.scores, NameList.wins, NameList.totalTime, NameList.bestTime, NameList.moves, NameList.hints,
            NameList.undoCount, NameList.streak, NameList.maxStreak, NameList.levelsCleared, NameList.timeLimit};
        for (int f = 0; f < fields.length; f++) {
            for (int slot = 0; slot < 3; slot++) {
                fields[f][slot] = 4 + f * 10 + slot;
            }
        }
        // Slot 1's total time of 250 over its score of 5 gives the average checked after load, 50;
        // slot 2, whose score is 0, must still show 77 afterwards.
        NameList.totalTime[1] = 250;
        NameList.scores[2] = 0;
        NameList.averageTime[2] = 77;
        NameList.profileNames[1] = "P1";
        NameList.profileTags[1] = "T1";
        NameList.currentSlot = 1;
        NameList.save();
        int[][] expected = new int[fields.length][];
        for (int f = 0; f < fields.length; f++) {
            expected[f] = fields[f].clone();
            // Every field is set to -1 before the load, so each value checked below must come from
            // the record.
            Arrays.fill(fields[f], -1);
        }
        // The current slot and slot 1's name are changed too, so the load must restore both.
        NameList.currentSlot = 0;
        NameList.profileNames[1] = null;
        NameList.load();
        for (int f = 0; f < fields.length; f++) {
            assertArrayEquals("field " + f, expected[f], fields[f]);
        }
        assertEquals(1, NameList.currentSlot);
        assertEquals("P1", NameList.profileNames[1]);
        assertEquals("T1", NameList.profileTags[1]);
        assertEquals(250 / NameList.scores[1], NameList.averageTime[1]);
        assertEquals(77, NameList.averageTime[2]);

        // The save's record name is texts[102], then "save", then the player's name, so
        // clearSlot(1) reaches it through slot 1's name P1.
        String save = MainCanvas.texts[102] + "save" + "P1";
        MainCanvas.writeRecord(save, new byte[]{1});
        // clearSlot puts back the empty-slot text and zeroes the counters; reading the deleted
        // record must then throw.
        NameList.clearSlot(1);
        assertEquals(MainCanvas.texts[167], NameList.profileNames[1]);
        assertEquals(0, NameList.scores[1]);
        assertEquals(0, NameList.levelsCleared[1]);
        try {
            MainCanvas.readRecord(save);
            fail();
        } catch (Exception e) {
        }
    }

    private static void update(Dialog dialog, int times) throws Exception {
        for (int i = 0; i < times; i++) {
            dialog.update();
        }
    }

    private static void key(Dialog dialog, int key) throws Exception {
        // Sets the pressed-key bits for the one update that follows.
        MainCanvas.keysPressed = key;
        dialog.update();
    }

    @Test
    public void dialogSettlesWrapsHoldsExitsAndGoesBack() throws Exception {
        Listener listener = new Listener();
        Dialog dialog = new Dialog(MainCanvas.current);
        // A fresh list stays in state 0 for seven updates and takes keys in state 1 on the eighth,
        // with row 0, which has the focus, in state 2.
        dialog.setupList(null, null, new String[]{"a", "b", "c"}, true, 0, listener);
        update(dialog, 7);
        assertEquals(0, dialog.state);
        update(dialog, 1);
        assertEquals(1, dialog.state);
        assertEquals(2, dialog.items[0].state);

        // Up (1) from row 0 wraps to row 2; down (2) wraps back to row 0 and then moves to row 1.
        key(dialog, 1);
        assertEquals(2, dialog.focusIndex);
        key(dialog, 2);
        assertEquals(0, dialog.focusIndex);
        key(dialog, 2);
        assertEquals(1, dialog.focusIndex);

        // Fire (16) on row 1 puts the dialog in state 2 and that row in state 3; four updates
        // later the dialog is in state 3, and only after twelve more has the listener heard code
        // 1, the chosen row, with state 0.
        key(dialog, 16);
        assertEquals(2, dialog.state);
        assertEquals(3, dialog.items[1].state);
        update(dialog, 3);
        assertEquals(2, dialog.state);
        update(dialog, 1);
        assertEquals(3, dialog.state);
        assertEquals(-1, listener.state);
        update(dialog, 12);
        assertEquals(1, listener.code);
        assertEquals(0, listener.state);

        // Back returns to the previous screen once the rows have left.
        Screen previous = new Screen(MainCanvas.current);
        // After reset the dialog enters again in eight updates; back (128) makes the rows leave,
        // and within sixteen updates the previous screen is current, previousScreen is cleared and
        // the listener has heard state 1.
        dialog.reset();
        dialog.setPrevious(previous, null);
        update(dialog, 8);
        key(dialog, 128);
        update(dialog, 16);
        assertSame(previous, MainCanvas.currentScreen);
        assertNull(dialog.previousScreen);
        assertEquals(1, listener.state);
    }

    @Test
    public void dialogPagesWithinTheList() throws Exception {
        Dialog dialog = new Dialog(MainCanvas.current);
        // With five rows shown two a page, down moves the offset 0, 2, 3 and then wraps to 0, so
        // the last page starts at 3 and stays full; up from 0 goes to 3, then 1, then 0.
        dialog.twoPerPage = true;
        dialog.setupList(null, null, new String[]{"a", "b", "c", "d", "e"}, false, 0, new Listener());
        update(dialog, 8);
        key(dialog, 2);
        assertEquals(2, dialog.scrollOffset);
        key(dialog, 2);
        assertEquals(3, dialog.scrollOffset);
        key(dialog, 2);
        assertEquals(0, dialog.scrollOffset);
        key(dialog, 1);
        assertEquals(3, dialog.scrollOffset);
        key(dialog, 1);
        assertEquals(1, dialog.scrollOffset);
        key(dialog, 1);
        assertEquals(0, dialog.scrollOffset);

        // One row on a two-row page: paging back from the top stays on the first page.
        Dialog single = new Dialog(MainCanvas.current);
        single.twoPerPage = true;
        single.setupList(null, null, new String[]{"a"}, false, 0, new Listener());
        update(single, 8);
        // With a single row, up from the top keeps the offset at 0, and a paint at that offset
        // must still complete.
        key(single, 1);
        assertEquals(0, single.scrollOffset);
        single.paint(Image.createImage(208, 208).getGraphics());
    }

    @Test
    public void menuRowEntersAndLeaves() {
        Menu row = new Menu(null, "x", 0, 0, 0, (byte) 0, 0, new Listener());
        // setState(6) on a row that never entered leaves it in state 7.
        row.setState((byte) 6);
        assertEquals(7, row.state);
        // Entering from state 0, the sprite stays hidden for five updates, shows frame 0 on the
        // sixth and frame 1 on the seventh, and the row reaches state 1 on the eighth.
        row.setState((byte) 0);
        for (int i = 0; i < 5; i++) {
            row.update();
            assertFalse(row.sprite.visible);
        }
        row.update();
        assertTrue(row.sprite.visible);
        assertEquals(0, row.sprite.frameIndex);
        row.update();
        assertEquals(1, row.sprite.frameIndex);
        row.update();
        assertEquals(1, row.state);

        // Leaving with state 6 jumps to frame 2 and steps down to frame 0 over three updates,
        // hides on the next, reaches state 6 after five more and turns to 7 one update later.
        row.setState((byte) 6);
        assertEquals(2, row.sprite.frameIndex);
        for (int i = 0; i < 3; i++) {
            row.update();
        }
        assertEquals(0, row.sprite.frameIndex);
        row.update();
        assertFalse(row.sprite.visible);
        for (int i = 0; i < 5; i++) {
            row.update();
        }
        assertEquals(6, row.state);
        row.update();
        assertEquals(7, row.state);
    }

    @Test
    public void musicRemembersALoopingTrackWhileTheSoundIsOff() throws Exception {
        // With sound off, play(2) is remembered in resumeState and nothing sounds; play(3) sets it
        // back to -1.
        MainCanvas.enableSound = false;
        MusicPlayer.play(2);
        assertEquals(2, MainCanvas.resumeState);
        assertEquals(0, Speaker.notesDuring(600));
        MusicPlayer.play(3);
        assertEquals(-1, MainCanvas.resumeState);
        // After play(1), turning sound on makes isReady report true and the music sound; the stop
        // afterwards keeps later tests silent.
        MusicPlayer.play(1);
        MainCanvas.enableSound = true;
        assertTrue(MusicPlayer.isReady());
        assertTrue(Speaker.notesDuring(600) > 0);
        MusicPlayer.stopPlayer();
    }

    @Test
    public void keysMapToTheGameBits() {
        // Each pair is a key code and its expected bit: arrows -1 to -4, fire -5, the soft keys -6
        // and -7, Clear -8, and digits, which fall to 32.
        int[][] map = {{-1, 1}, {-2, 2}, {-3, 4}, {-4, 8}, {-5, 16}, {-6, 64}, {-7, 128}, {-8, 128}, {'7', 32}, {'0', 32}};
        for (int[] pair : map) {
            assertEquals("key " + pair[0], pair[1], MainCanvas.current.mapKey(pair[0]));
        }
    }
}
