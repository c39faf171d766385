/*
 * Full-screen canvas under MainCanvas. It turns device key codes into the bit masks that the game
 * tests, carries the 208 by 208 layout constants, and is the sound service: MainCanvas asks it to
 * stop, check and play music through queryFlag and setFlag, which hand on to MusicPlayer.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class BaseCanvas extends Canvas {
    public static final int canvasWidth = 208;
    public static final int canvasHeight = 208;
    /**
     * Width of kind-1 text-box rows.
     */
    public static int menuWidth = 208;
    /**
     * Band height of lozenge frames 0 to 5: frames 0 and 1 are the thinner entry frames, frame 2
     * and the rest fill the 20-pixel row.
     */
    public static int[] sizes = {4, 12, 20, 20, 20, 20};
    /**
     * Set by the first paint, so MainCanvas knows the screen has been drawn once.
     */
    public static boolean ready;
    /**
     * False: the canvas adds no Commands, so the soft keys reach keyPressed.
     */
    public boolean hasSoftKeys = false;
    public int softKeyLeft = -6;
    public int softKeyRight = -7;

    public BaseCanvas(Main app) {
        setFullScreenMode(true);
    }

    /**
     * Up 1, down 2, left 4, right 8, fire 16, left soft 64, right soft and Clear 128; any other
     * key gives 32, so screens waiting for any key take the digits too.
     */
    public int mapKey(int keyCode) {
        if (keyCode == softKeyLeft) {
            return 64;
        }
        if (keyCode == softKeyRight || keyCode == -8) {
            return 128;
        }
        int action = 0;
        try {
            action = getGameAction(keyCode);
        } catch (Exception e) {
        }
        switch (action) {
            case UP:
                return 1;
            case DOWN:
                return 2;
            case LEFT:
                return 4;
            case RIGHT:
                return 8;
            case FIRE:
                return 16;
            default:
                return 32;
        }
    }

    /**
     * 1 stops the music; 2 answers 1 when the remembered music plays or needs none, else 0.
     */
    public static int queryFlag(int id) {
        if (id == 1) {
            MusicPlayer.stopPlayer();
        } else if (id == 2) {
            return MusicPlayer.isReady() ? 1 : 0;
        }
        return 0;
    }

    /**
     * 3 plays the given track.
     */
    public static void setFlag(int id, int value) {
        if (id == 3) {
            MusicPlayer.play(value);
        }
    }

    /**
     * 1 sets the canvas title.
     */
    public static void show(int id, String text) {
        if (id == 1) {
            MainCanvas.current.setTitle(text);
        }
    }

    public void paint(Graphics g) {
        ready = true;
    }
}
