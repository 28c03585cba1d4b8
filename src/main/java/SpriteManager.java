/*
 * Keeps a static, lock-guarded list of touch areas and turns pointer events into key presses and
 * releases on AppCanvas. dispatchEvents shifts each event by the screen offset, and processArea
 * marks touched areas and their slots. The slot state machine then runs, and each newly pressed or
 * released key is reported. Slots are pooled per key code: slotIndex maps a code to a position in
 * slots, the first slotUsed entries are live, and key code 127 areas keep a private slot.
 * initSlots allocates the arrays findSlot reads, so it comes before dispatch.
 */
import java.util.Vector;

public class SpriteManager
{
  private static final Object lock = new Object();
  public static int offsetX;
  public static int offsetY;
  /**
   * Number of live entries at the front of slots; objects past it are kept for reuse.
   */
  private static int slotUsed;
  private static SlotState[] slots;
  private static Vector sprites;
  /**
   * Indexed by slotFor(keyCode); holds the position in slots, or -1.
   */
  private static int[] slotIndex;
  private static boolean multiTouch;
  /**
   * Length of every per-source flag array; each touch is identified by a source index below it.
   */
  private static int sourceCount = 1;

  private SpriteManager() { }

  public static void updateOffsetFromScreen() {
    setOffset(AppCanvas.instance.getOffsetX(), AppCanvas.instance.getOffsetY());
  }

  public static void setOffset(int x, int y) { 
    offsetX = x;
    offsetY = y;
  }

  /**
   * Adds an area once; a repeated add returns false and leaves its arrays alone. New flag arrays
   * are sized to sourceCount, and only mode 1 areas get pressStartedBy.
   */
  public static boolean addSprite(TouchArea sprite)
  {
    boolean added = false;
    if (sprite != null) {
      synchronized (lock) {
        if (sprites == null)
          sprites = new Vector();
        if (sprites.indexOf(sprite) < 0) {
          sprites.addElement(sprite);
          sprite.touchedBy = new boolean[sourceCount];
          if (sprite.touchMode == 1) {
            sprite.pressStartedBy = new boolean[sourceCount];
          }
          added = true;
        }
      }
    }
    return added;
  }

  // key code 0 removes every registered area
  public static int removeSprites(byte keyCode) {
    int removed = 0;
    // Only codes a slot or area can carry are accepted: 0, -64 to 63, and 127; any other code
    // removes nothing.
    if (((keyCode == 0) || ((keyCode < 64) && (keyCode >= -64))) || (keyCode == 127)) {
      synchronized (lock) {
        if (sprites != null) {
          if (keyCode != 0) {
            int count = sprites.size();
            for (int k = 0; k < count; k++) {
              TouchArea sprite = (TouchArea)sprites.elementAt(k);
              if (sprite.keyCode != keyCode)
              {
                continue;
              }
              sprites.removeElementAt(k);
              sprite.touchedBy = null;
              sprite.pressStartedBy = null;
              // Stepping k and count back keeps the loop on the element that shifted into the
              // removed position.
              removed++; k--; count--;
            }
          }
          else {
            sprites = null;
          }
        }
      }
    }
    return removed;
  }

  public static boolean negate(boolean value) {
    return !value;
  }

  /**
   * The 128-entry pools are allocated once, but the offset is refreshed on every call.
   */
  public static void initSlots()
  {
    if (slots == null) {
      slots = new SlotState[128];
      slotIndex = new int[128];
      for (int i = 0; i < 128; i++) {
        slotIndex[i] = -1;
      }
    }
    updateOffsetFromScreen();
  }

  public static void dispatchEvents(int source, int x, int y, boolean down, boolean edge, TouchArea[] extraAreas)
  {
    if ((sprites != null) || (extraAreas != null)) {
      x -= offsetX;
      y -= offsetY;
      // pressed and released describe this event only, so they start false and processArea sets
      // pressed for each touched area.
      for (int i = 0; i < slotUsed; i++) {
        SlotState slot = slots[i];
        slot.pressed = false;
        slot.released = false;
      }
      boolean handled = false;
      synchronized (lock) {
        if (sprites != null) {
          handled = true;
          int count = sprites.size();
          for (int j = 0; j < count; j++) {
            TouchArea sprite = (TouchArea)sprites.elementAt(j);
            sprite.touchedBy[source] = false;
            processArea(source, x, y, down, edge, sprite, true);
            // Repeats the clear done in processArea so that disabled areas, which processArea
            // skips, also drop a press on release.
            if ((!down) && (sprite.touchMode == 1)) {
              sprite.pressStartedBy[source] = false;
            }
            // A key code 127 area's private slot is not in slots, so it gets its per-slot update
            // here instead of in fireSlotsPressed or releaseSlots.
            if ((sprite.keyCode != 127) || (!sprite.hasSlot)) continue;
            if (down) {
              updateSlotState(source, sprite.slot);
            } else {
              releaseSlot(source, sprite.slot);
            }

            updateSpriteState(sprite);
          }
        }

        // extra areas are tested in unshifted screen coordinates
        if (extraAreas != null) {
          handled = true;
          int count = extraAreas.length;
          x += offsetX;
          y += offsetY;
          for (int j = 0; j < count; j++) {
            processArea(source, x, y, down, edge, extraAreas[j], false);
          }
        }
      }
      if (down) {
        if (handled)
          fireSlotsPressed(source);
      }
      else {
        releaseSlots(source);
      }
      // Pressed slots send pressKey; released ones send releaseKey and are freed. freeSlot moves
      // the last live slot into position i, so i steps back to visit it.
      for (int i = 0; i < slotUsed; i++) {
        SlotState slot = slots[i];
        if (slot.pressed)
          AppCanvas.instance.pressKey(slot.key);
        else if (slot.released) {
          AppCanvas.instance.releaseKey(slot.key);
          freeSlot(slot.key);
          i--;
        }
      }
    }
  }

  /**
   * pressCount counts presses up to 127, and wasReleased is set only when an area that was down is
   * let go.
   */
  private static void updateSpriteState(TouchArea sprite)
  {
    if (sprite.slot.pressed) {
      if (sprite.pressCount < 127)
        sprite.pressCount++;
      sprite.isDown = true;
      sprite.wasReleased = false;
    } else if (sprite.slot.released) {
      sprite.hasSlot = false;
      if (sprite.isDown) {
        sprite.wasReleased = true;
        sprite.isDown = false;
      }
    }
  }

  private static void fireSlotsPressed(int source)
  {
    for (int i = 0; i < slotUsed; i++)
      updateSlotState(source, slots[i]);
  }

  /**
   * Single-touch example: the first event inside an area has pressed true and held false, so
   * pressed stays and held becomes true. A later event still inside clears pressed, and an event
   * without the area touched gives released. In multi-touch mode a slot is released only when no
   * other source still holds it in bySource.
   */
  private static void updateSlotState(int source, SlotState slot)
  {
    if (multiTouch) {
      if (!slot.pressed) {
        slot.bySource[source] = false;
        if (slot.held) {
          slot.released = true;
          for (int i = 0; i < sourceCount; i++) {
            if ((i == source) || (!slot.bySource[i]))
            {
              continue;
            }
            slot.released = false;
            break;
          }
        }
      } else {
        slot.bySource[source] = true;
        slot.pressed = (!slot.held);
      }
    }
    else {
      slot.released = ((slot.held) && (!slot.pressed));
      slot.pressed &= !slot.held;
    }
    slot.held |= slot.pressed;
  }

  private static void releaseSlots(int source) {
    for (int i = 0; i < slotUsed; i++)
      releaseSlot(source, slots[i]);
  }

  /**
   * A held slot is released unless, in multi-touch mode, another source still holds it; a slot
   * that is not held reports no release.
   */
  private static void releaseSlot(int source, SlotState slot)
  {
    if (slot.held) {
      slot.released = true;
      if (multiTouch) {
        slot.bySource[source] = false;
        for (int i = 0; i < sourceCount; i++) {
          if ((i != source) && (slot.bySource[i])) {
            slot.released = false;
            break;
          }
        }
      }
      if (slot.released) {
        slot.pressed = false;
        slot.held = false;
      }
    } else {
      slot.released = false;
    }
  }

  /**
   * touched becomes true if any source touches the area or heldTouch kept it after a release;
   * heldTouch then lasts for this one call.
   */
  public static void updateSpriteFlags() {
    synchronized (lock) {
      if (sprites != null) {
        int count = sprites.size();
        for (int j = 0; j < count; j++) {
          TouchArea sprite = (TouchArea)sprites.elementAt(j);
          if (multiTouch)
            sprite.touched = ((sprite.heldTouch) || anyOtherSet(sprite.touchedBy, null, -1));
          else
            sprite.touched = ((sprite.heldTouch) || (sprite.touchedBy[0]));
          sprite.heldTouch = false;
          if (sprite.keyCode == 127)
            sprite.update();
        }
      }
    }
  }

  /**
   * Sends releaseKey for every held slot and empties the pool, then clears all touch flags. Key
   * code 127 areas that were down come out with wasReleased set.
   */
  public static void resetAll() {
    synchronized (lock) {
      if (slotUsed > 0) {
        int count = slotIndex.length;
        for (int i = 0; (i < count); i++)
          if (slotIndex[i] >= 0)
            slotIndex[i] = -1;
        for (int i = 0; i < slotUsed; i++) {
          SlotState slot = slots[i];
          if (slot.held)
            AppCanvas.instance.releaseKey(slot.key);
        }
        slotUsed = 0;
      }
      if (sprites != null) {
        int count = sprites.size();
        for (int i = 0; (i < count); i++) {
          TouchArea sprite = (TouchArea)sprites.elementAt(i);
          sprite.touched = false;
          sprite.heldTouch = false;
          for (int j = 0; (j < sourceCount); j++) {
            sprite.touchedBy[j] = false;
            if (sprite.touchMode == 1)
              sprite.pressStartedBy[j] = false;
          }
          if (sprite.keyCode == 127) {
            sprite.wasReleased = sprite.isDown;
            sprite.isDown = false;
            sprite.pressCount = 0;
            sprite.counter = 0;
            sprite.pressedState = false;
            sprite.releasedState = false;
          }
        }
      }
    }
  }

  /**
   * Returns the live slot for an area's key code, or allocates one only when create is true. A new
   * pooled slot reuses the object at slots[slotUsed] with held and released cleared. Code 0 and
   * codes outside -64 to 63, other than 127, get no slot.
   */
  private static SlotState findSlot(TouchArea sprite, boolean create)
  {
    SlotState slot = null;
    if (sprite != null) {
      byte keyCode = sprite.keyCode;
      int i = slotFor(keyCode);
      if ((i >= 0) && (i < slotIndex.length)) {
        int j = slotIndex[i];
        if (j >= 0)
          slot = slots[j];
        else if (create) {
          slot = slots[slotUsed];
          if (slot == null) {
            slot = new SlotState();
            slots[slotUsed] = slot;
          } else {
            slot.released = false;
            slot.held = false;
          }
          if (multiTouch)
            resetSlot(slot);
          slot.key = keyCode;
          slotIndex[i] = slotUsed;
          slotUsed += 1;
        }
      }
      else if (keyCode == 127) {
        // key code 127 keeps its slot on the area itself
        if (sprite.hasSlot) {
          slot = sprite.slot;
        } else if (create) {
          slot = sprite.slot;
          if (slot == null) {
            slot = new SlotState();
            sprite.slot = slot;
          } else {
            slot.released = false;
            slot.held = false;
          }
          if (multiTouch)
            resetSlot(slot);
          slot.key = keyCode;
          sprite.hasSlot = true;
        }
      }
    }
    return slot;
  }

  /**
   * Sizes bySource to sourceCount, clears every source but 0, and gives source 0 the held flag.
   */
  private static void resetSlot(SlotState slot) {
    if (slot.bySource != null) {
      for (int i = 1; (i < sourceCount); i++) {
        slot.bySource[i] = false;
      }
    }
    else {
      slot.bySource = new boolean[sourceCount];
    }
    slot.bySource[0] = slot.held;
  }

  /**
   * Keeps live slots contiguous. With three live slots, freeing position 0 moves the slot at 2 to
   * position 0 and updates its slotIndex entry. The freed object is parked at 2 for reuse.
   */
  private static void freeSlot(byte keyCode) {
    int i = slotFor(keyCode);
    if ((i >= 0) && (i < slotIndex.length)) {
      int j = slotIndex[i];
      if (j >= 0) {
        slotUsed -= 1;
        if (j < slotUsed) {
          SlotState freedSlot = slots[j];
          SlotState lastSlot = slots[slotUsed];
          slots[j] = lastSlot;
          slotIndex[slotFor(lastSlot.key)] = j;
          slots[slotUsed] = freedSlot;
        }
        slotIndex[i] = -1;
      }
    }
  }

  // maps key codes 1..63 to themselves and -1..-64 to 64..127, anything else to -1
  private static int slotFor(byte keyCode) {
    // For example -1 maps to 64 and -64 to 127; 0 maps to -1, so slotIndex entry 0 is never used.
    int i = keyCode;
    if ((keyCode != 0) && (keyCode < 64) && (keyCode >= -64)) {
      if (keyCode < 0)
        i = 63 - keyCode;
    }
    else i = -1;
    return i;
  }

  /**
   * Disabled areas are ignored, and unregistered areas act only while down. Mode 0 presses while
   * touched. Mode 1 presses only if the touch went down inside. Any other mode sends repeated key
   * events from drag distance.
   */
  private static void processArea(int source, int x, int y, boolean down, boolean edge, TouchArea sprite, boolean registered)
  {
    if (((!down) && (!registered)) || (!sprite.enabled)) return;
    SlotState slot = null;
    if (sprite.contains(x, y)) {
      if (registered) {
        // A mode 1 area counts as touched by this source only if the press started inside it or
        // starts now.
        if ((sprite.touchMode != 1) || (sprite.pressStartedBy[source]) || ((down) && (edge)))
        {
          sprite.touchedBy[source] = true;
        }
        // On release over an area whose slot is still held, heldTouch instead of touchedBy keeps
        // it touched for one more updateSpriteFlags call.
        if (!down) {
          if (slot == null)
            slot = findSlot(sprite, false);
          if ((slot != null) && (slot.held)) {
            sprite.heldTouch = true;
            sprite.touchedBy[source] = false;
          }
        }
      }
      if (sprite.touchMode == 1) {
        if ((down) && (edge)) {
          sprite.pressStartedBy[source] = true;
        }
      } else if (down) {
        if (sprite.touchMode == 0) {
          if (slot == null)
            slot = findSlot(sprite, true);
          if (slot != null)
            slot.pressed = true;
        } else {
          repeatKeyEvents(source, x, y, sprite, sprite.keyCode);
        }
      }
    }

    // This block lies outside the contains test, so a press begun inside a mode 1 area keeps its
    // slot pressed after the touch leaves it.
    if (sprite.touchMode == 1)
    {
      if (down) {
        if (sprite.pressStartedBy[source])
        {
          if (slot == null)
            slot = findSlot(sprite, true);
          if (slot != null) {
            slot.pressed = true;
          }
        }
      } else {
        // A release over the area, when no other press-starting source still touches it, keeps the
        // area touched through heldTouch and drops the other sources from its slot.
        if ((multiTouch) && (sprite.pressStartedBy[source]))
        {
          if (((sprite.touchedBy[source]) || (sprite.heldTouch)) && (!anyOtherSet(sprite.touchedBy, sprite.pressStartedBy, source)))
          {
            if (slot == null)
              slot = findSlot(sprite, true);
            if (slot != null)
              for (int i = 0; i < sourceCount; i++)
              {
                if (i != source) {
                  slot.bySource[i] = false;
                }
              }
            sprite.heldTouch = true;
            sprite.touchedBy[source] = false;
          }
        }
        sprite.pressStartedBy[source] = false;
      }
    }
    else if ((sprite.touchMode == 2) && 
      (edge) && (!down))
      sprite.lastPosition = -1;
  }

  /**
   * True if a source other than skip has its flag set and, when a mask is given, its mask entry
   * too; skip -1 checks every source.
   */
  private static boolean anyOtherSet(boolean[] flags, boolean[] mask, int skip)
  {
    boolean found = false;
    for (int j = 0; j < sourceCount; j++) {
      if ((j != skip) && (flags[j]) && ((mask == null) || (mask[j])))
      {
        found = true;
        break;
      }
    }
    return found;
  }

  /**
   * Directions 0 and 1 measure along y against the height, others along x against the width; each
   * step sends one press and release pair.
   */
  private static void repeatKeyEvents(int source, int x, int y, TouchArea sprite, byte keyCode)
  {
    int count = 0;
    int j;
    if ((sprite.direction == 0) || (sprite.direction == 1))
      count = computeSpeed(y, sprite.height, sprite, (byte)0);
    else {
      count = computeSpeed(x, sprite.width, sprite, (byte)2);
    }
    for (j = 0; j < count; j++) {
      AppCanvas.instance.pressKey(keyCode);
      AppCanvas.instance.releaseKey(keyCode);
    }
  }

  // number of key steps a drag covered since the previous move, if that was within 50 ms
  private static int computeSpeed(int position, int size, TouchArea sprite, byte direction)
  {
    int steps = 0;
    long now = AppCanvas.currentTimeMillis();
    // A gap over 50 ms, a lastPosition of -1 (set by processArea on a release edge) or a stepSize
    // of 0 yields no steps. The position and time are still recorded, so the next move measures
    // from here.
    if ((sprite.stepSize > 0) && (sprite.lastPosition >= 0) && (now - sprite.lastMoveTime <= 50L))
    {
      int delta;
      // With a matching direction, movement toward smaller coordinates counts as forward,
      // otherwise toward larger. Only forward moves make steps, and a backward move drops the
      // remainder.
      if (sprite.direction == direction) {
        delta = sprite.lastPosition - position;
      } else
        delta = position - sprite.lastPosition;
 
      if (delta > 0)
      {
        // The remainder is stored negated for a matching direction, so its absolute value is used,
        // and the carry is rounded to the nearest whole unit.
        int carry = Math.abs(sprite.remainder) * size / sprite.stepSize;
        // remainder holds the unused part of a step in 1/1024 of size. With size 100 and stepSize
        // 10, a move of 25 gives 2 steps and remainder 512. A following move of 25 adds 5, giving
        // (25 + 5) * 10 = 300, so 3 steps.
        int distance = (delta + (carry / 1024 + (carry % 1024 >= 512 ? 1 : 0))) * sprite.stepSize;
        steps = distance / size;
        int fraction = distance % size * 1024 / size;
        if (sprite.direction == direction)
        {
          sprite.remainder = ((short)-fraction);
        }
        else {
          sprite.remainder = ((short)fraction);
        }
      } else if (delta < 0) {
        sprite.remainder = 0;
      }
    } else {
      sprite.remainder = 0;
    }
    sprite.lastMoveTime = now;
    sprite.lastPosition = position;
    return steps;
  }
}
