import javax.microedition.lcdui.Canvas;

/**
 * Game state shared with the screens, and the key state read from the canvas's key events.
 */
public abstract class AppScreen extends Canvas
{
  /**
   * Row pitch of the on-screen keyboard.
   */
  public static int lineHeight = 45;
  public String playerName = "";
  public int state;
  public int letterCount;
  /**
   * True once the touch has been lifted, false while a finger is down.
   */
  public boolean touchReleased = true;
  private boolean starPressed;

  public void log(String line) {
    System.out.println(line);
  }

  public boolean isStarPressed() {
    return this.starPressed;
  }

  protected void keyPressed(int keyCode) {
    log("keyPressed " + keyCode);
    if (keyCode == KEY_STAR)
      this.starPressed = true;
    repaint();
  }

  protected void keyReleased(int keyCode) {
    log("keyReleased " + keyCode);
    if (keyCode == KEY_STAR)
      this.starPressed = false;
    repaint();
  }
}
