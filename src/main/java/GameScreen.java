/*
 * The game's own screen: the level view behind every dialog, the hub that loads the shared art,
 * builds the menus from the string table and listens to every dialog. The name entry of
 * MainCanvas is shown over it through hud, a dialog with one label row and the prompt caption.
 */
import javax.microedition.lcdui.Graphics;

public class GameScreen extends Screen {
    public static Dialog mainMenu;
    public static int menuCursor;
    public static int titleStyle;
    public static int spriteStyle;
    public static boolean showOverlay;
    public static int level;
    public static String[] levelNames;
    public static int voteCount;
    public static int[] voteIds;
    public static String[] voteNames;
    public static int[] thresholds = new int[3];

    public boolean needsRefresh;
    public Dialog hud;
    public Dialog optionsScreen;
    public Dialog dialogScreen;
    public Dialog pending;
    public int nextAction;
    public Sprite background;
    public Sprite dialogFrame;
    /**
     * Frame 0 is the strip behind the left soft-key icon, frame 1 the one behind the right.
     */
    public Animation softKeys;
    public Animation panel;
    public MainCanvas canvas;
    public int currentIndex;
    public int[] overlayOrder = new int[8];
    public int value;

    public GameScreen(MainCanvas parent) {
        super(parent);
    }

    /**
     * Loads what is not loaded yet. It runs before the texts exist and again after them.
     */
    public void init() throws Exception {
        Menu.loadImages();
        if (Menu.textSheet == null) {
            Menu.textSheet = new Animation("label");
        }
        if (background == null) {
            background = new Sprite("background.png");
        }
        if (softKeys == null) {
            softKeys = new Animation("softkeys");
        }
        if (dialogFrame == null) {
            dialogFrame = new Sprite("dialogframe.png");
        }
        if (panel == null) {
            panel = new Animation("panel");
        }
        if (Dialog.leftKey == null) {
            Dialog.leftKey = new Animation("key_left");
            Dialog.rightKey = new Animation("key_right");
        }
        Dialog.backdrop = this;
        canvas = game;
    }

    public void start() {
        MusicPlayer.loadTracks();
    }

    public void load() {
        MainCanvas.loadOverlay();
        for (int i = 0; i < overlayOrder.length; i++) {
            overlayOrder[i] = i;
        }
    }

    /**
     * Rebuilds everything that reads the string table: the level names, the main menu, the
     * options and the hud.
     */
    public void loadStages() throws Exception {
        String[] texts = MainCanvas.texts;
        Menu.loadImages();
        levelNames = new String[15];
        for (int i = 0; i < levelNames.length; i++) {
            levelNames[i] = texts[202 + i];
        }
        mainMenu = new Dialog(game);
        mainMenu.setupList(texts[189], null, new String[]{texts[132], texts[190], texts[191], texts[192], texts[193], texts[194]}, true, 0, this);
        optionsScreen = new Dialog(game);
        optionsScreen.setupList(texts[195], null, new String[]{texts[196]}, true, 0, this);
        optionsScreen.checked = new boolean[1];
        optionsScreen.setChecked(0, texts[196], MainCanvas.enableSound);
        optionsScreen.setAction((byte) 1, true);
        hud = new Dialog(game);
        hud.items = new Menu[0];
        hud.labels = new Menu[]{new Menu(null, "", 0, 113 + TextRenderer.lineHeight(0) / 2 - Menu.spriteSheet.getHeight() / 2, 0, (byte) 0, 0, this)};
        hud.labelTexts = new String[]{texts[201]};
    }

    /**
     * Brand logos, then the title.
     */
    public void enterMenu() {
        game.restart();
    }

    public void update() throws Exception {
        if (hud.visible) {
            hud.update();
            hud.labels[0].update();
            hud.visible = MainCanvas.inputMode != -1;
        }
    }

    public void paint(Graphics g) {
        drawBackground(g);
        if (hud.visible) {
            hud.paint(g);
        }
        needsRefresh = false;
    }

    public void showLevel() {
        MainCanvas.setScreen(this);
    }

    /**
     * On the level view with no text entry, any key returns to the main menu.
     */
    public void handleKey(int keyCode, int key) {
        if (MainCanvas.currentScreen == this && MainCanvas.inputMode == -1) {
            MainCanvas.setScreen(mainMenu);
        }
    }

    public void pause() {
        MainCanvas.saveRecord(0);
        NameList.save();
    }

    public void drawBackground(Graphics g) {
        background.drawAt(g, 0, 0);
    }

    /**
     * 64 is the left soft key and 128 the right; both change sides when the soft keys are swapped.
     */
    public void drawButton(Graphics g, int code, Animation key) {
        if ((code == 64) != MainCanvas.softKeysSwapped) {
            key.draw(g, 0, height - key.getHeight());
        } else {
            key.draw(g, width - key.getWidth(), height - key.getHeight());
        }
    }

    public void drawInfo(Graphics g, int frame) {
        panel.drawFrame(g, frame, (width - panel.getWidth()) >> 1, 0);
    }

    public void prepare() {
        if (MainCanvas.overlayImages == null) {
            MainCanvas.loadOverlay();
        }
    }

    public void drawOverlay(Graphics g) {
        Sprite overlay = MainCanvas.overlayImages[overlayOrder[currentIndex]];
        overlay.drawAt(g, halfWidth - (overlay.width >> 1), 33);
    }

    public static void openUrl(String url) {
        try {
            Main.instance.platformRequest(url);
        } catch (Exception e) {
        }
    }

    /**
     * Called on every update while a dialog waits after its exit, so each branch leaves that
     * dialog. Back goes to the main menu; left and right (states 2 and 3) are not used.
     */
    public void onAction(Dialog sender, int code, String message, byte state) throws Exception {
        if (state == 1) {
            MainCanvas.setScreen(mainMenu);
        } else if (state != 0) {
            return;
        } else if (sender == dialogScreen) {
            NameList.currentSlot = code;
            if (NameList.profileNames[code].equals(MainCanvas.texts[167])) {
                MainCanvas.resetInput();
                MainCanvas.inputMode = 0;
                hud.reset();
                hud.visible = true;
                MainCanvas.setScreen(this);
            } else {
                MainCanvas.setScreen(mainMenu);
            }
        } else if (sender == optionsScreen) {
            MainCanvas.enableSound = !MainCanvas.enableSound;
            if (MainCanvas.enableSound) {
                MusicPlayer.isReady();
            } else {
                MusicPlayer.stopPlayer();
            }
            MainCanvas.saveRecord(0);
            optionsScreen.setChecked(0, MainCanvas.texts[196], MainCanvas.enableSound);
            optionsScreen.reset();
        } else if (sender == mainMenu) {
            switch (code) {
                case 0:
                    MainCanvas.onMenuAction(0);
                    mainMenu.reset();
                    break;
                case 1:
                    NameList.showStats(NameList.currentSlot);
                    break;
                case 2:
                    MainCanvas.setScreen(optionsScreen);
                    break;
                case 3:
                    MainCanvas.helpDialog = showText(197, 198, false);
                    break;
                case 4:
                    MainCanvas.aboutDialog = showText(199, 200, true);
                    break;
                default:
                    MainCanvas.quit();
                    break;
            }
        }
    }

    private Dialog showText(int title, int body, boolean centred) {
        Dialog dialog = new Dialog(game);
        dialog.setupText(MainCanvas.texts[title], MainCanvas.texts[body], this, centred);
        dialog.setAction((byte) 1, true);
        MainCanvas.setScreen(dialog);
        return dialog;
    }
}
