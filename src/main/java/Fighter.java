import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: shows one GameCanvas and starts the thread that runs its game loop. The canvas
 * reaches the MIDlet through {@link #instance} to exit or to open a URL.
 */
public class Fighter extends MIDlet {
    public static Fighter instance;
    private GameCanvas canvas;

    protected void startApp() {
        instance = this;
        if (canvas == null) {
            canvas = new GameCanvas();
            Display.getDisplay(this).setCurrent(canvas);
            new Thread(canvas).start();
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
