/*
 * Wraps the MIDlet lifecycle around one game canvas: it resets the canvas's redraw fields on each
 * start or resume, flags a full redraw on pause, and offers a static quit.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet {
    static GameMIDlet instance;
    ZooGameCanvas canvas = new ZooGameCanvas(this);
    public boolean running = false;
    Thread thread;

    public GameMIDlet() {
        super();
        instance = this;
    }

    public void startApp() {
        canvas.lastState = -1;
        canvas.needRedraw = 2;
        Display.getDisplay(this).setCurrent(canvas);
    }

    public void pauseApp() {
        canvas.fullRedraw = true;
    }

    public void destroyApp(boolean unconditional) {
    }

    /**
     * notifyDestroyed does not itself call destroyApp, so quit calls it first.
     */
    public static void quit() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }
}
