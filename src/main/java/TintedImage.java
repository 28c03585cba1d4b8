/*
 * Holds an ARGB copy of an image region and draws it with drawRGB at a chosen alpha and transform.
 * Alpha and orientation are applied to the pixel array in place only when a draw asks for
 * something other than what appliedAlpha and appliedTransform record. Axis-swapping transforms are
 * drawn from a lazily built second instance holding transposed pixels, which takes this image's
 * alpha before each draw. An alpha of 0 skips drawing.
 */
import javax.microedition.lcdui.Graphics;

public class TintedImage extends ImageRegion
{
  private int[] pixels;
  /**
   * Requested alpha; the byte -1 is fully opaque, and getAlpha reads it as 0 to 255.
   */
  private byte alpha = -1;
  /**
   * Alpha currently baked into the pixels; 0 means they are still as loaded.
   */
  private byte appliedAlpha;
  /**
   * Original per-pixel alpha, kept only for images with partly transparent pixels.
   */
  private byte[] alphaMask;
  private TintedImage swappedCopy;
  private byte appliedTransform;

  public TintedImage(ImageRegion region)
  {
    region.copyInto(this);
    loadFrom(region);
  }

  private TintedImage() {
  }

  /**
   * Swaps the frame dimensions and forces the source to full alpha and no transform, so its pixels
   * are copied and transposed from a plain state. The source's requested alpha is then restored.
   */
  private void copyFrom(TintedImage other) {
    other.copyInto(this);
    this.frameWidth = other.frameHeight;
    this.frameHeight = other.frameWidth;
    int savedAlpha = other.getAlpha();
    other.setAlpha(255);
    other.applyAlpha();
    other.applyTransform(0);
    this.pixels = ImageRegion.copyPixels(other.pixels, other.frameWidth, other.frameHeight);
    ImageRegion.swapAxes(this.pixels, this.frameWidth, this.frameHeight);
    other.setAlpha(savedAlpha);
  }

  private void loadFrom(ImageRegion region) {
    ResourceLoader.reclaimMemory();
    this.pixels = new int[this.frameWidth * this.frameHeight];
    AppCanvas.getRGB(region.source, this.pixels, 0, this.frameWidth, region.sourceX, region.sourceY, this.frameWidth, this.frameHeight);
  }

  private void applyAlpha()
  {
    int alphaBits;
    if (this.alpha == 0) {
      return;
    }
    // On the first change away from full opacity, extractAlpha normalises the pixels once, and -1
    // (255) records them as opaque.
    if (this.appliedAlpha == 0) {
      if ((this.alpha & 0xFF) == 255) {
        return;
      }
      extractAlpha();
      this.appliedAlpha = -1;
    }
    if (this.alphaMask != null) {
      // Each pixel's alpha becomes mask*(alpha+1)/256: alpha 128 with mask 255 gives 128, and mask
      // 0 stays 0.
      alphaBits = 65536 * ((this.alpha & 0xFF) + 1);
      for (int j = this.pixels.length - 1; j >= 0; j--) {
        this.pixels[j] = (alphaBits * (this.alphaMask[j] & 0xFF) & 0xFF000000 | this.pixels[j] & 0xFFFFFF);
      }
    } else {
      // Each opaque pixel's alpha byte equals appliedAlpha, so XOR with both turns it into the new
      // alpha: 0xFF becomes 0x80 through 0x7F. appliedAlpha is never 0 here, so no recoloured
      // pixel can match the skipped marker.
      alphaBits =((this.alpha ^ this.appliedAlpha) << 24);
      for (int j = this.pixels.length - 1; j >= 0; j--) {
        if (this.pixels[j] == 0xFF00FF)
        {
          continue;
        }
        this.pixels[j] ^= alphaBits;
      }
    }
    this.appliedAlpha = this.alpha;
  }

  private void extractAlpha()
  {
    boolean partialAlpha = false;
    // Any alpha other than 0 or 255 chooses a kept mask over the XOR scheme.
    for (int j = this.pixels.length - 1; j >= 0; j--) {
      int pixelAlpha = this.pixels[j] >>> 24;
      if ((pixelAlpha != 0) && (pixelAlpha != 255)) {
        partialAlpha = true;
        break;
      }
    }
    if (partialAlpha) {
      this.alphaMask = new byte[this.pixels.length];
      for (int j = this.pixels.length - 1; j >= 0; j--)
        this.alphaMask[j] = (byte)(this.pixels[j] >>> 24);
    }
    else {
      for (int j = this.pixels.length - 1; j >= 0; j--) {
        int pixel = this.pixels[j];
        if ((pixel & 0xFF000000) != 0)
          this.pixels[j] = (0xFF000000 | pixel & 0xFFFFFF);
        else
          // fully transparent pixels get a marker that alpha changes skip
          this.pixels[j] = 0xFF00FF;
      }
    }
  }

  public void drawAt(Graphics graphics, int x, int y, int transform)
  {
    if (this.alpha == 0) {
      return;
    }
    // Anchor offsets use the requested transform, taken before any axis swap.
    x += anchorOffsetX(transform);
    y += anchorOffsetY(transform);
    TintedImage target = this;
    // bit 4 swaps the axes, so a copy with swapped width and height is drawn
    if ((transform & 0x4) != 0) {
      if (this.swappedCopy == null) {
        this.swappedCopy = new TintedImage();
        this.swappedCopy.copyFrom(this);
      }
      target = this.swappedCopy;
      this.swappedCopy.alpha = this.alpha;
      transform = ImageRegion.adjustTransform(transform);
    }
    target.drawPixels(graphics, x, y, transform);
  }

  private void drawPixels(Graphics graphics, int x, int y, int transform) {
    if (this.appliedTransform != transform) {
      applyTransform(transform);
    }
    if (this.alpha != this.appliedAlpha) {
      applyAlpha();
    }
    AppCanvas.drawRGB(graphics, this.pixels, 0, this.frameWidth, x, y, this.frameWidth, this.frameHeight, true);
  }

  public void setAlpha(int value) {
    this.alpha = (byte)value;
  }

  public int getAlpha() {
    return this.alpha & 0xFF;
  }

  public ImageRegion asImage() {
    return this;
  }

  private void applyTransform(int transform) {
    // The XOR of the applied and requested transforms moves the pixels straight from their current
    // orientation to the new one, and the mask gets the same change to stay aligned.
    ImageRegion.transformPixels(this.pixels, this.frameWidth, this.frameHeight, this.appliedTransform ^ transform);
    if (this.alphaMask != null)
      ImageRegion.transformAlpha(this.alphaMask, this.frameWidth, this.frameHeight, this.appliedTransform ^ transform);
    this.appliedTransform = (byte)transform;
  }
}
