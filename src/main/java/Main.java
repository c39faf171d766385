/*
 * Creates the game canvas when constructed and publishes itself in instance; starting shows the
 * canvas. Pausing sets MainCanvas.restartPending, and destroying saves record 0 and clears
 * MainCanvas.running.
 */
import javax.microedition.midlet.MIDlet;

public class Main extends MIDlet {
    public static Main instance;
    public MainCanvas game;

    public Main() {
        instance = this;
        this.game = new MainCanvas(this);
    }

    public void pauseApp() {
        if (this.game != null) {
            MainCanvas.restartPending = true;
        }
    }

    public void destroyApp(boolean unconditional) {
        MainCanvas.saveRecord(0);
        MainCanvas.running = false;
    }

    public void startApp() {
        MainCanvas.display.setCurrent(this.game);
    }
}
