/*
 * Drives a 100 by 100 drag area at the origin through the emulator and counts the key-50 taps it
 * logs. With stepSize 10, one tap is 10 pixels of movement. Direction 0 counts upward movement
 * along y, and one test switches to 3, which counts rightward movement along x.
 */
import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DragAreaTest
{
  private TouchArea area;

  @Before
  public void addDragArea() throws Exception {
    Phone.start();
    this.area = new TouchArea();
    this.area.width = 100;
    this.area.height = 100;
    this.area.keyCode = 50;
    this.area.touchMode = 2;
    this.area.stepSize = 10;
    SpriteManager.addSprite(this.area);
  }

  @After
  public void removeDragArea() throws Exception {
    Phone.release(0, 0);
    SpriteManager.removeSprites((byte) 0);
  }

  // taps of key 50 since the last call; each must be a press and a release
  static int taps() {
    String keys = Phone.keys();
    int taps = 0;
    for (int i = keys.indexOf("+50 -50"); i >= 0; i = keys.indexOf("+50 -50", i + 1))
      taps++;
    // n pairs of "+50 -50" joined by spaces make 8n-1 characters, so any other logged key fails
    // this check; for example, 3 taps give 23 characters.
    assertEquals(keys.length() == 0 ? 0 : keys.length() + 1, taps * 8);
    return taps;
  }

  @Test
  public void dragTapsOncePerStepTowardItsDirection() throws Exception {
    Phone.press(50, 90);
    Phone.drag(50, 60);
    assertEquals(3, taps());
    Phone.drag(50, 80);
    assertEquals(0, taps());
    Phone.release(50, 80);
    this.area.direction = 3;
    Phone.press(20, 50);
    Phone.drag(50, 50);
    assertEquals(3, taps());
  }

  @Test
  public void carriedPartAddsUpWithoutExtraTaps() throws Exception {
    Phone.press(50, 90);
    // 5 plus 4 pixels stay under one step, and the tenth pixel brings one tap.
    Phone.drag(50, 85);
    Phone.drag(50, 81);
    assertEquals(0, taps());
    Phone.drag(50, 80);
    assertEquals(1, taps());
    this.area.stepSize = 50;
    Phone.release(50, 80);
    Phone.press(50, 90);
    Phone.drag(50, 89);
    Phone.drag(50, 87);
    assertEquals(1, taps());
  }

  @Test
  public void pauseOrReleaseStartsOver() throws Exception {
    Phone.press(50, 90);
    Phone.drag(50, 75);
    assertEquals(1, taps());
    // Without the pause, the 5 pixels left over would make 75 to 70 a tap; the test expects the
    // pause to drop them.
    Thread.sleep(80);
    Phone.drag(50, 70);
    Phone.drag(50, 65);
    assertEquals(0, taps());
    Phone.drag(50, 55);
    assertEquals(1, taps());
    Phone.release(50, 55);
    Phone.press(50, 50);
    Phone.drag(50, 45);
    assertEquals(0, taps());
  }
}
