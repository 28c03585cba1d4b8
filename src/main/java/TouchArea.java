/**
 * A touch area that SpriteManager turns into presses of keyCode. Key code 127 sends no key: the
 * area keeps its own slot, and update() turns its presses into polled state.
 */
public class TouchArea
{
  public int x;
  public int y;
  public int width;
  public int height;
  public byte keyCode;
  /**
   * 0 pressed while touched, 1 pressed from a press that started inside until release, others turn
   * drags into repeated taps.
   */
  public int touchMode;
  public boolean enabled = true;
  /**
   * For drags: 0 and 1 count movement along y, 2 and 3 along x; 0 and 2 toward smaller
   * coordinates, 1 and 3 toward larger.
   */
  public int direction;
  /**
   * Taps for a drag over the area's whole height or width.
   */
  public int stepSize;
  public int lastPosition = -1;
  public long lastMoveTime;
  public short remainder;
  public boolean[] touchedBy;
  public boolean[] pressStartedBy;
  public boolean touched;
  public boolean heldTouch;
  public SlotState slot;
  public boolean hasSlot;
  public byte pressCount;
  public boolean isDown;
  public boolean wasReleased;
  /**
   * Frames the area has been down, counted by update().
   */
  public int counter;
  public boolean pressedState;
  public boolean releasedState;

  public boolean contains(int x, int y) {
    return (x >= this.x) && (x < this.x + this.width) && (y >= this.y) && (y < this.y + this.height);
  }

  /**
   * Once a frame: the presses and release recorded since the last frame become pressedState and
   * releasedState, and are consumed.
   */
  public void update() {
    this.pressedState = (this.pressCount > 0);
    this.releasedState = this.wasReleased;
    this.counter = this.isDown ? this.counter + 1 : 0;
    this.pressCount = 0;
    this.wasReleased = false;
  }
}
