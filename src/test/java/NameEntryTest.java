/*
 * Types on the on-screen keyboard of the 640 by 360 emulator screen and checks playerName,
 * letterCount, state and key colours read back from the display. The tests expect a letter to be
 * added on release and only the first letter to be upper case. They also expect the last key
 * tapped to stay drawn in its pressed colour until the next tap.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;
import org.junit.Before;
import org.junit.Test;

public class NameEntryTest
{
  static final int KEYBOARD = 0x404040;
  static final int HIGHLIGHT = 0xF0D040;
  static final int SPACE_PRESSED = 0x3070C0;
  static final int STAR_PRESSED = 0xE08020;

  @Before
  public void emptyName() throws Exception {
    Phone.start();
    AppCanvas.instance.playerName = "";
    // a letter replaces whatever input a test left pending
    Phone.tap(107, 164);
    AppCanvas.instance.playerName = "";
    AppCanvas.instance.letterCount = 0;
    AppCanvas.instance.state = 0;
  }

  @Test
  public void tapsTypeTheNameAndHighlightTheKey() throws Exception {
    Phone.tap(107, 164);
    Phone.tap(154, 164);
    Phone.press(201, 164);
    assertEquals("Qw", AppCanvas.instance.playerName);
    Phone.release(201, 164);
    assertEquals("Qwe", AppCanvas.instance.playerName);
    assertEquals(HIGHLIGHT, Phone.pixel(201, 164));
    assertEquals(KEYBOARD, Phone.pixel(154, 164));
  }

  @Test
  public void nameStopsAtSixCharacters() throws Exception {
    // Eight taps over three keys: the last two go past the six-character limit, and the q key
    // gives lower case once the name has begun.
    int[] x = {131, 177, 107, 131, 177, 107, 131, 177};
    int[] y = {208, 252, 164, 208, 252, 164, 208, 252};
    for (int i = 0; i < x.length; i++)
      Phone.tap(x[i], y[i]);
    assertEquals("Azqazq", AppCanvas.instance.playerName);
    assertEquals(6, AppCanvas.instance.letterCount);
  }

  @Test
  public void spaceAfterLetterIsDrawnPressedWhilePending() throws Exception {
    Phone.tap(107, 164);
    Phone.press(300, 300);
    assertEquals(SPACE_PRESSED, Phone.pixel(300, 300));
    Phone.release(300, 300);
    assertEquals("Q ", AppCanvas.instance.playerName);
    Phone.tap(10, 10);
    assertEquals(KEYBOARD, Phone.pixel(300, 300));
  }

  @Test
  public void spaceOnEmptyNameSetsState10() throws Exception {
    // With an empty name, the space key changes state instead of adding a space.
    Phone.tap(300, 300);
    assertEquals("", AppCanvas.instance.playerName);
    assertEquals(10, AppCanvas.instance.state);
  }

  @Test
  public void starTapStaysPendingAndIsNeverAdded() throws Exception {
    Phone.tap(520, 255);
    Phone.tap(10, 10);
    assertEquals(STAR_PRESSED, Phone.pixel(520, 255));
    assertEquals("", AppCanvas.instance.playerName);
  }

  @Test
  public void keypadStarDrawsTheStarKey() throws Exception {
    Phone.key(Canvas.KEY_STAR, true);
    Phone.key(Canvas.KEY_STAR, false);
    assertEquals(STAR_PRESSED, Phone.pixel(520, 255));
    assertEquals("", AppCanvas.instance.playerName);
  }

  @Test
  public void keyboardWorksOnlyOn640WideScreen() throws Exception {
    Phone.resize(480, 360);
    try {
      Phone.tap(107, 164);
      assertEquals("", AppCanvas.instance.playerName);
      // 0 is the black that paint fills the screen with, so no keyboard is drawn at this width.
      assertEquals(0, Phone.pixel(300, 300));
    } finally {
      // Restored in finally so that later tests see the 640-wide screen even when an assertion
      // fails.
      Phone.resize(640, 360);
    }
  }
}
