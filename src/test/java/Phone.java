import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDeviceDisplay;

/**
 * Starts the MIDlet once in the headless emulator and sends it taps and keys as the emulator does,
 * waiting each time until the event and the paint after it have run.
 */
public class Phone
{
  private static final ByteArrayOutputStream output = new ByteArrayOutputStream();

  public static void start() throws Exception {
    if (AppCanvas.instance == null) {
      System.setOut(new PrintStream(output, true));
      Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "640", "360", "AppMIDlet"});
    }
    for (int i = 0; (i < 500) && !AppCanvas.instance.isShown(); i++)
      Thread.sleep(10);
    keys();
  }

  static DisplayAccess display() {
    return MIDletBridge.getMIDletAccess().getDisplayAccess();
  }

  public static void press(int x, int y) throws Exception {
    display().pointerPressed(x, y);
    settle();
  }

  public static void drag(int x, int y) throws Exception {
    display().pointerDragged(x, y);
    settle();
  }

  public static void release(int x, int y) throws Exception {
    display().pointerReleased(x, y);
    settle();
  }

  public static void tap(int x, int y) throws Exception {
    press(x, y);
    release(x, y);
  }

  public static void key(int keyCode, boolean down) throws Exception {
    if (down)
      display().keyPressed(keyCode);
    else
      display().keyReleased(keyCode);
    settle();
  }

  /**
   * Waits until the events sent so far have run, then once more for the paint they asked for.
   */
  public static void settle() throws Exception {
    for (int round = 0; round < 2; round++) {
      final boolean[] done = new boolean[1];
      synchronized (done) {
        display().getDisplay().callSerially(new Runnable() {
          public void run() {
            synchronized (done) {
              done[0] = true;
              done.notify();
            }
          }
        });
        done.wait(5000);
        if (!done[0])
          throw new IllegalStateException("the event thread is stuck");
      }
    }
  }

  /**
   * The key events that reached the canvas since the last call, as "+code" for a press and
   * "-code" for a release.
   */
  public static String keys() {
    String[] lines = output.toString().split("\n");
    output.reset();
    StringBuffer keys = new StringBuffer();
    for (int i = 0; i < lines.length; i++) {
      if (lines[i].startsWith("keyPressed "))
        keys.append(" +").append(lines[i].substring(11).trim());
      else if (lines[i].startsWith("keyReleased "))
        keys.append(" -").append(lines[i].substring(12).trim());
    }
    return keys.toString().trim();
  }

  /**
   * The colour shown at x, y.
   */
  public static int pixel(int x, int y) {
    int[] rgb = new int[1];
    DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage().getRGB(rgb, 0, 1, x, y, 1, 1);
    return rgb[0] & 0xFFFFFF;
  }

  public static void resize(int width, int height) throws Exception {
    ((J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay()).setDisplayRectangle(new Rectangle(0, 0, width, height));
    display().sizeChanged();
    AppCanvas.instance.repaint();
    settle();
  }
}
