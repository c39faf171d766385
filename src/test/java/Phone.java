/*
 * Test helper: boots the real MIDlet in MicroEmulator's headless host, in this JVM, with the
 * manifest attributes of pom.xml as its application properties, and presses keys through the
 * host's display.
 */
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

final class Phone {
    static final int UP = -1, DOWN = -2, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    /**
     * Starts the MIDlet and waits for the title screen; extra lines are added to the properties.
     */
    static void boot(String... extraProperties) throws Exception {
        String pom = new String(Files.readAllBytes(Paths.get("pom.xml")), "UTF-8");
        StringBuilder jad = new StringBuilder();
        Matcher m = Pattern.compile("<((?:MIDlet|MicroEdition|ms)-[\\w-]+)>([^<]*)<").matcher(pom);
        while (m.find()) {
            jad.append(m.group(1)).append(": ").append(m.group(2)).append('\n');
        }
        for (String line : extraProperties) {
            jad.append(line).append('\n');
        }
        File file = File.createTempFile("midlet", ".jad");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(jad.toString().getBytes("UTF-8"));
        }
        Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", "--propertiesjad", file.getPath(), "Main"});
        waitFor(() -> MainCanvas.state == 2);
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /**
     * Waits until screen is current and takes keys.
     */
    static void settled(Dialog screen) throws InterruptedException {
        waitFor(() -> MainCanvas.currentScreen == screen && screen.state == 1);
    }

    static void press(int keyCode) throws InterruptedException {
        MIDletBridge.getMIDletAccess(Main.instance).getDisplayAccess().keyPressed(keyCode);
        Thread.sleep(60);
        MIDletBridge.getMIDletAccess(Main.instance).getDisplayAccess().keyReleased(keyCode);
        Thread.sleep(60);
    }

    /**
     * From the title: any key, then the player list.
     */
    static Dialog playerList() throws InterruptedException {
        press(FIRE);
        waitFor(() -> MainCanvas.currentScreen == MainCanvas.game.dialogScreen && MainCanvas.game.dialogScreen.state == 1);
        return MainCanvas.game.dialogScreen;
    }

    /**
     * Chooses the focused row of a settled list and waits for the screen that follows.
     */
    static void choose(Dialog list) throws InterruptedException {
        settled(list);
        press(FIRE);
        waitFor(() -> MainCanvas.currentScreen != list || list.state == 1 && list.items[list.focusIndex].state == 2);
    }
}
