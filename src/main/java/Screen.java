/*
 * Base for every screen: fixes the size at 208 by 208 pixels with precomputed halves and gives
 * empty hooks that subclasses override.
 */
import javax.microedition.lcdui.Graphics;

public class Screen {
    public static MainCanvas game;
    public int width;
    public int height;
    public int halfWidth;
    public int halfHeight;


    public Screen(MainCanvas parent) {
        // Each new screen overwrites the static game reference shared by all screens.
        Screen.game = parent;
        width = BaseCanvas.canvasWidth;
        height = BaseCanvas.canvasHeight;
        halfWidth = width >> 1;
        halfHeight = height >> 1;
    }

    public void update() throws Exception {
    }

    public void reset() {
    }

    public void setActive(boolean active) {
    }

    public void paint(Graphics g) {
    }

    /**
     * Dialogs call this with the focused index, a text and a state code.
     */
    public void onAction(Dialog sender, int code, String message, byte state) throws Exception {
	}
}
