/*
 * Adds 60 by 60 areas at y 0 through SpriteManager and checks, from the key log and the areas'
 * fields, how touches press and release their keys. Covers the touch modes, overlapping areas, key
 * code 127, the offset, adding and removing, and hiding the canvas.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class TouchAreaTest
{
  @Before
  public void startPhone() throws Exception {
    Phone.start();
  }

  @After
  public void removeAreas() {
    // Clears areas and offset so each test starts alone; areasAreAddedOnceAndRemovedByKeyCode
    // expects key code 0 to remove all remaining areas.
    SpriteManager.removeSprites((byte) 0);
    SpriteManager.setOffset(0, 0);
  }

  static TouchArea area(int x, int keyCode, int touchMode) {
    TouchArea area = new TouchArea();
    area.x = x;
    area.width = 60;
    area.height = 60;
    area.keyCode = (byte) keyCode;
    area.touchMode = touchMode;
    SpriteManager.addSprite(area);
    return area;
  }

  @Test
  public void touchMode0PressesOnceWhileTouched() throws Exception {
    area(0, 35, 0);
    Phone.press(10, 10);
    Phone.drag(20, 20);
    Phone.drag(30, 30);
    assertEquals("+35", Phone.keys());
    // Dragging out of the area releases its key, and dragging back in presses it again.
    Phone.drag(200, 200);
    Phone.drag(210, 200);
    assertEquals("-35", Phone.keys());
    Phone.drag(10, 10);
    Phone.release(10, 10);
    assertEquals("+35 -35", Phone.keys());
  }

  @Test
  public void touchMode1HoldsFromAPressStartedInside() throws Exception {
    area(0, 35, 1);
    Phone.press(10, 10);
    Phone.drag(200, 200);
    assertEquals("+35", Phone.keys());
    Phone.release(200, 200);
    assertEquals("-35", Phone.keys());
    // A press that starts outside never presses the key, even when it is dragged in and released
    // inside.
    Phone.press(200, 200);
    Phone.drag(10, 10);
    Phone.release(10, 10);
    assertEquals("", Phone.keys());
    TouchArea keyless = area(100, 0, 1);
    Phone.tap(110, 10);
    assertTrue(keyless.touched);
  }

  @Test
  public void overlappingAreasPressAndReleaseTheirKeysApart() throws Exception {
    area(0, 35, 0);
    area(30, 49, 0);
    // x 40 lies in both 0-59 and 30-89. At x 70 only the second area holds, and at 10 only the
    // first; the key that is left is released before the new one is pressed.
    Phone.press(40, 10);
    assertEquals("+35 +49", Phone.keys());
    Phone.drag(70, 10);
    assertEquals("-35", Phone.keys());
    Phone.drag(10, 10);
    assertEquals("-49 +35", Phone.keys());
    Phone.drag(40, 10);
    assertEquals("+49", Phone.keys());
    Phone.release(40, 10);
    assertEquals("-35 -49", Phone.keys());
  }

  @Test
  public void keyCode127AreasAreOnlyPolled() throws Exception {
    TouchArea area = area(0, 127, 0);
    // Phone waits for the paint after each event, and paint calls SpriteManager.updateSpriteFlags.
    // The test expects the press to show for one frame and counter to reach 2 after the press and
    // drag frames.
    Phone.press(10, 10);
    assertTrue(area.pressedState);
    Phone.drag(20, 10);
    assertFalse(area.pressedState);
    assertEquals(2, area.counter);
    Phone.release(20, 10);
    assertTrue(area.releasedState);
    Phone.tap(200, 200);
    assertFalse(area.releasedState);
    assertEquals("", Phone.keys());
  }

  @Test
  public void offsetShiftsAreasButNotExtraAreas() throws Exception {
    area(0, 35, 0);
    SpriteManager.setOffset(100, 0);
    Phone.tap(10, 10);
    assertEquals("", Phone.keys());
    Phone.tap(110, 10);
    assertEquals("+35 -35", Phone.keys());
    // The extra array goes to dispatchEvents unshifted, so x 305 hits the area at 300 despite the
    // offset.
    TouchArea[] extra = {new TouchArea()};
    extra[0].x = 300;
    extra[0].width = 10;
    extra[0].height = 10;
    extra[0].keyCode = 49;
    SpriteManager.dispatchEvents(0, 305, 5, true, true, extra);
    SpriteManager.dispatchEvents(0, 305, 5, false, true, extra);
    assertEquals("+49 -49", Phone.keys());
  }

  @Test
  public void areasAreAddedOnceAndRemovedByKeyCode() throws Exception {
    TouchArea first = area(0, 35, 0);
    // A second area with equal fields is a different object and is added; only null and the same
    // object are refused.
    area(0, 35, 0);
    area(100, 49, 0);
    assertFalse(SpriteManager.addSprite(null));
    assertFalse(SpriteManager.addSprite(first));
    assertEquals(2, SpriteManager.removeSprites((byte) 35));
    Phone.tap(10, 10);
    Phone.tap(110, 10);
    assertEquals("+49 -49", Phone.keys());
    assertEquals(0, SpriteManager.removeSprites((byte) 0));
    Phone.tap(110, 10);
    assertEquals("", Phone.keys());
  }

  @Test
  public void hidingTheCanvasReleasesHeldKeys() throws Exception {
    TouchArea area = area(0, 35, 0);
    area(30, 49, 0);
    Phone.press(40, 10);
    assertEquals("+35 +49", Phone.keys());
    // Showing another canvas runs hideNotify, and the test expects SpriteManager.resetAll to
    // release both keys and clear the touch flags, so the later release sends nothing.
    Phone.display().setCurrent(new Canvas() {
      protected void paint(Graphics graphics) {
      }
    });
    Phone.settle();
    assertEquals("-35 -49", Phone.keys());
    assertFalse(area.touched || area.touchedBy[0]);
    Phone.display().setCurrent(AppCanvas.instance);
    Phone.release(40, 10);
    assertEquals("", Phone.keys());
  }
}
