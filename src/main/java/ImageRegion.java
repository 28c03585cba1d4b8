import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A rectangle of an Image. Transforms are MIDP's Sprite.TRANS_* values: bit 1 flips top to bottom,
 * bit 2 left to right, and bit 4 swaps the axes after those flips. A transformed region keeps its
 * centre where the untransformed one has it.
 */
public class ImageRegion
{
  public Image source;
  public int sourceX;
  public int sourceY;
  public int frameWidth;
  public int frameHeight;

  public void copyInto(ImageRegion other) {
    other.source = this.source;
    other.sourceX = this.sourceX;
    other.sourceY = this.sourceY;
    other.frameWidth = this.frameWidth;
    other.frameHeight = this.frameHeight;
  }

  public void drawAt(Graphics graphics, int x, int y, int transform) {
    graphics.drawRegion(this.source, this.sourceX, this.sourceY, this.frameWidth, this.frameHeight, transform,
        x + anchorOffsetX(transform), y + anchorOffsetY(transform), Graphics.TOP | Graphics.LEFT);
  }

  public int anchorOffsetX(int transform) {
    return (transform & 0x4) != 0 ? (this.frameWidth - this.frameHeight) / 2 : 0;
  }

  public int anchorOffsetY(int transform) {
    return (transform & 0x4) != 0 ? (this.frameHeight - this.frameWidth) / 2 : 0;
  }

  public static int[] copyPixels(int[] pixels, int w, int h) {
    int[] copy = new int[w * h];
    System.arraycopy(pixels, 0, copy, 0, w * h);
    return copy;
  }

  /**
   * Swaps the axes in place: w and h are the width and height of the result.
   */
  public static void swapAxes(int[] pixels, int w, int h) {
    int[] swapped = copyPixels(pixels, h, w);
    for (int i = w * h - 1; i >= 0; i--)
      pixels[i] = swapped[(i % w) * h + i / w];
  }

  /**
   * The flips that draw the axis-swapped copy as the transform draws the region: swapping the axes
   * turns a flip top to bottom into one left to right and the other way round.
   */
  public static int adjustTransform(int transform) {
    return ((transform & 0x1) << 1) | ((transform & 0x2) >> 1);
  }

  public static void transformPixels(int[] pixels, int w, int h, int flips) {
    for (int i = w * h - 1; i >= 0; i--) {
      int j = flippedIndex(i, w, h, flips);
      if (j < i) {
        int pixel = pixels[i];
        pixels[i] = pixels[j];
        pixels[j] = pixel;
      }
    }
  }

  public static void transformAlpha(byte[] mask, int w, int h, int flips) {
    for (int i = w * h - 1; i >= 0; i--) {
      int j = flippedIndex(i, w, h, flips);
      if (j < i) {
        byte alpha = mask[i];
        mask[i] = mask[j];
        mask[j] = alpha;
      }
    }
  }

  private static int flippedIndex(int i, int w, int h, int flips) {
    int x = i % w;
    int y = i / w;
    if ((flips & 0x2) != 0)
      x = w - 1 - x;
    if ((flips & 0x1) != 0)
      y = h - 1 - y;
    return y * w + x;
  }
}
