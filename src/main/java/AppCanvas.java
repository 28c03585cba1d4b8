import java.util.Hashtable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The canvas the MIDlet shows: draws the name-entry screen and hands touches to SpriteManager and
 * the keyboard.
 */
public class AppCanvas extends AppScreen
{
  public static AppCanvas instance;
  private NameEntryScreen nameEntry;
  /**
   * Frames of each loaded group: per frame the image region, then its x and y offset.
   */
  private Hashtable groups = new Hashtable();

  public AppCanvas() {
    instance = this;
    SpriteManager.initSlots();
    this.nameEntry = new NameEntryScreen(this);
    this.nameEntry.loadImages();
  }

  public int getScreenWidth() {
    return getWidth();
  }

  // the game area fills the screen from its top-left corner
  public int getOffsetX() {
    return 0;
  }

  public int getOffsetY() {
    return 0;
  }

  public void loadGroup(int id) {
    this.groups.put(new Integer(id), ResourceLoader.readNumbers("/" + id + ".txt"));
  }

  public void drawFrame(Graphics graphics, ImageRegion[] images, int group, int frame, int x, int y, int transform) {
    int[] frames = (int[]) this.groups.get(new Integer(group));
    images[frames[frame * 3]].drawAt(graphics, x + frames[frame * 3 + 1], y + frames[frame * 3 + 2], transform);
  }

  public void pressKey(int keyCode) {
    keyPressed(keyCode);
  }

  public void releaseKey(int keyCode) {
    keyReleased(keyCode);
  }

  public static long currentTimeMillis() {
    return System.currentTimeMillis();
  }

  public static void getRGB(Image image, int[] rgb, int offset, int scanlength, int x, int y, int w, int h) {
    image.getRGB(rgb, offset, scanlength, x, y, w, h);
  }

  /**
   * Graphics.drawRGB as an image: MicroEmulator's drawRGB stores the pixels without blending their
   * alpha and without the graphics' translation.
   */
  public static void drawRGB(Graphics graphics, int[] rgb, int offset, int scanlength, int x, int y, int w, int h, boolean processAlpha) {
    int[] rows = new int[w * h];
    for (int i = 0; i < h; i++)
      System.arraycopy(rgb, offset + i * scanlength, rows, i * w, w);
    graphics.drawImage(Image.createRGBImage(rows, w, h, processAlpha), x, y, Graphics.TOP | Graphics.LEFT);
  }

  protected void paint(Graphics graphics) {
    SpriteManager.updateSpriteFlags();
    graphics.setColor(0);
    graphics.fillRect(0, 0, getWidth(), getHeight());
    this.nameEntry.paintKeyboard(graphics);
    graphics.setColor(0xFFFFFF);
    graphics.drawString(this.playerName, 80, 100, Graphics.TOP | Graphics.LEFT);
  }

  protected void pointerPressed(int x, int y) {
    this.touchReleased = false;
    SpriteManager.dispatchEvents(0, x, y, true, true, null);
    this.nameEntry.handlePointer(x, y);
    repaint();
  }

  protected void pointerDragged(int x, int y) {
    SpriteManager.dispatchEvents(0, x, y, true, false, null);
    repaint();
  }

  protected void pointerReleased(int x, int y) {
    this.touchReleased = true;
    SpriteManager.dispatchEvents(0, x, y, false, true, null);
    repaint();
  }

  protected void hideNotify() {
    SpriteManager.resetAll();
  }
}
