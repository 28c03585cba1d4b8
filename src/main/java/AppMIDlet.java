/*
 * Builds the game canvas once, in the constructor, switched to full-screen mode, and makes it the
 * current screen whenever startApp runs.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start: shows the game's canvas full screen.
 */
public class AppMIDlet extends MIDlet
{
  private AppCanvas canvas;

  public AppMIDlet() {
    this.canvas = new AppCanvas();
    this.canvas.setFullScreenMode(true);
  }

  public void startApp() {
    Display.getDisplay(this).setCurrent(this.canvas);
  }

  public void pauseApp() {
  }

  public void destroyApp(boolean unconditional) {
  }
}
