/*
 * The game's start: creates the canvas once, shows it and starts its frame loop.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class LandlordMIDlet extends MIDlet {

    private LandlordCanvas canvas;

    protected void startApp() {
        if (canvas == null) {
            canvas = new LandlordCanvas(this);
            Display.getDisplay(this).setCurrent(canvas);
            canvas.start();
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        LandlordCanvas.stopSound();
    }
}
