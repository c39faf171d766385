/*
 * Holds three player profiles as parallel static arrays indexed by slot, with currentSlot choosing
 * the active one. All slots are stored in a single record whose name is text 102 followed by
 * "profiles". save writes currentSlot and then each slot's fields through writeProfile, and load
 * reads them back in the same order through readProfiles, so the two field lists must stay in
 * step. Errors in either direction are swallowed, so a short or missing record leaves the arrays
 * partly or wholly at their earlier values. clearSlot and resetAll wipe slots and delete each
 * slot's save record, and showStats lays the active slot's numbers out in a dialog.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class NameList {
    public static String[] profileNames = new String[3];
    public static String[] profileTags = new String[3];
    public static int[] scores = new int[3];
    public static int[] wins = new int[3];
    public static int[] totalTime = new int[3];
    public static int[] bestTime = new int[3];
    public static int[] moves = new int[3];
    public static int[] hints = new int[3];
    public static int[] undoCount = new int[3];
    public static int[] averageTime = new int[3];
    public static int[] streak = new int[3];
    public static int[] maxStreak = new int[3];
    /**
     * Cleared by clearSlot but not part of the stored record.
     */
    public static int[] cheatFlags = new int[3];
    public static int[] levelsCleared = new int[3];
    public static int[] timeLimit = new int[3];
    /**
     * Slot 0 to 2 read by getCurrentName, isCheatActive and the values in showStats; it is also
     * the first int of the stored record.
     */
    public static int currentSlot = 0;
    /**
     * Dialog built by showStats; Menu.paint checks whether it is set to choose its text drawing
     * path.
     */
    public static Dialog currentMenu;

    /**
     * Field order here mirrors writeProfile exactly, and any mismatch would shift every later
     * value. An exception partway through stops reading at that point, leaving the remaining
     * fields and slots unchanged.
     */
    private static void readProfiles(DataInputStream dataInputStream) {
        try {
            currentSlot = dataInputStream.readInt();
            for (int i = 0; i < 3; i++) {
                profileNames[i] = dataInputStream.readUTF();
                profileTags[i] = dataInputStream.readUTF();
                scores[i] = dataInputStream.readInt();
                wins[i] = dataInputStream.readInt();
                totalTime[i] = dataInputStream.readInt();
                bestTime[i] = dataInputStream.readInt();
                moves[i] = dataInputStream.readInt();
                hints[i] = dataInputStream.readInt();
                undoCount[i] = dataInputStream.readInt();
                averageTime[i] = dataInputStream.readInt();
                streak[i] = dataInputStream.readInt();
                maxStreak[i] = dataInputStream.readInt();
                levelsCleared[i] = dataInputStream.readInt();
                timeLimit[i] = dataInputStream.readInt();
            }
        } catch (Exception e) {
        }
    }

    public static void load() {
        try {
            // Uses the same key that save writes. A missing record makes readRecord or the stream
            // fail, and the catch leaves every array as it was.
            byte[] data = MainCanvas.readRecord(MainCanvas.texts[102] + "profiles");
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
            DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
            readProfiles(dataInputStream);
            dataInputStream.close();
            byteArrayInputStream.close();
        } catch (Exception e) {
        }
    }

    private static void writeProfile(int i, DataOutputStream dataOutputStream) {
        try {
            dataOutputStream.writeUTF(profileNames[i]);
            dataOutputStream.writeUTF(profileTags[i]);
            dataOutputStream.writeInt(scores[i]);
            dataOutputStream.writeInt(wins[i]);
            dataOutputStream.writeInt(totalTime[i]);
            dataOutputStream.writeInt(bestTime[i]);
            dataOutputStream.writeInt(moves[i]);
            dataOutputStream.writeInt(hints[i]);
            dataOutputStream.writeInt(undoCount[i]);
            // averageTime is recomputed just before writing, using integer division: totalTime 250
            // over scores 4 stores 62. With scores 0 the previous value is kept, which avoids
            // dividing by zero.
            if (scores[i] != 0) {
                averageTime[i] = totalTime[i] / scores[i];
            }
            dataOutputStream.writeInt(averageTime[i]);
            dataOutputStream.writeInt(streak[i]);
            dataOutputStream.writeInt(maxStreak[i]);
            dataOutputStream.writeInt(levelsCleared[i]);
            dataOutputStream.writeInt(timeLimit[i]);
        } catch (Exception e) {
        }
    }

    /**
     * Record layout: currentSlot, then the three slots in index order.
     */
    private static void writeProfiles(DataOutputStream dataOutputStream) {
        try {
            dataOutputStream.writeInt(currentSlot);
            for (int i = 0; i < 3; i++) {
                writeProfile(i, dataOutputStream);
            }
        } catch (Exception e) {
        }
    }

    public static void save() {
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            writeProfiles(dataOutputStream);
            // The bytes are taken only after every field has been written, so the record holds the
            // full layout.
            MainCanvas.writeRecord(MainCanvas.texts[102] + "profiles", byteArrayOutputStream.toByteArray());
            dataOutputStream.close();
            byteArrayOutputStream.close();
        } catch (Exception e) {
        }
    }

    /**
     * name must not be null. A null entry in profileNames simply compares false.
     */
    public static boolean containsName(String name) {
        for (int i = 0; i < 3; i++) {
            if (name.equals(profileNames[i])) {
                return true;
            }
        }
        return false;
    }

    public static void resetAll() {
        currentSlot = 0;
        for (int i = 0; i < 3; i++) {
            clearSlot(i);
        }
    }

    public static void clearSlot(int slot) {
        // The slot stays the current slot after this call.
        currentSlot = slot;
        // The save record is keyed by the slot's name, so it is deleted before the name is
        // replaced by default text 167. In the other order the key would use the default name.
        MainCanvas.deleteRecord(MainCanvas.texts[102] + "save" + getCurrentName());
        profileNames[currentSlot] = MainCanvas.texts[167];
        profileTags[currentSlot] = "";
        scores[currentSlot] = 0;
        wins[currentSlot] = 0;
        totalTime[currentSlot] = 0;
        moves[currentSlot] = 0;
        hints[currentSlot] = 0;
        averageTime[currentSlot] = 0;
        maxStreak[currentSlot] = 0;
        undoCount[currentSlot] = 0;
        streak[currentSlot] = 0;
        cheatFlags[currentSlot] = 0;
        bestTime[currentSlot] = 0;
        levelsCleared[currentSlot] = 0;
        timeLimit[currentSlot] = 0;
    }

    /**
     * Builds a two-per-page dialog titled profileNames[slot] that lists nine label/value pairs for
     * the current slot, then makes it the screen. The labels are texts 179 to 188 without 182, and
     * the time, average and streak values are prefixed with text 52.
     */
    public static void showStats(int slot) {
        currentMenu = new Dialog(Main.instance.game);
        currentMenu.twoPerPage = true;
        currentMenu.setupCompactList(profileNames[slot], null, new String[]{
            MainCanvas.texts[179], "" + scores[currentSlot],
            MainCanvas.texts[180], "" + wins[currentSlot],
            MainCanvas.texts[181], MainCanvas.texts[52] + totalTime[currentSlot],
            MainCanvas.texts[183], "" + moves[currentSlot],
            MainCanvas.texts[184], "" + hints[currentSlot],
            MainCanvas.texts[185], "" + undoCount[currentSlot],
            MainCanvas.texts[186], MainCanvas.texts[52] + averageTime[currentSlot],
            MainCanvas.texts[187], MainCanvas.texts[52] + streak[currentSlot],
            MainCanvas.texts[188], "" + maxStreak[currentSlot]}, false, 0, MainCanvas.game, true);
        // Odd indexes 1 to 17 are the nine value entries among the 18 strings, so only the label
        // entries stay enabled.
        for (int i2 = 1; i2 < 18; i2 += 2) {
            currentMenu.items[i2].disabled = true;
            currentMenu.items[i2].selected = true;
        }
        currentMenu.setAction((byte) 0, false);
        currentMenu.setAction((byte) 1, true);
        MainCanvas.setScreen(currentMenu);
    }

    public static String getCurrentName() {
        return profileNames[currentSlot];
    }

    public static boolean isCheatActive() {
        // True only when the active profile is named exactly "CHEAT".
        return profileNames[currentSlot].equals("CHEAT");
    }
}
