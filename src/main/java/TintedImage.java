import javax.microedition.lcdui.Graphics;

public class TintedImage extends ImageRegion
{
  private int[] pixels;
  /**
   * Requested alpha as a byte; -1 is fully opaque (255).
   */
  private byte alpha = -1;
  /**
   * Alpha currently baked into pixels; 0 means the pixels are still as loaded.
   */
  private byte appliedAlpha;
  private byte[] alphaMask;
  private TintedImage shadow;
  /**
   * Transform currently applied to pixels and alphaMask.
   */
  private byte paletteIndex;

  public TintedImage(ImageRegion region)
  {
    region.copyInto(this);
    loadFrom(region);
  }

  private TintedImage() {
  }

  /**
   * Builds the axis-swapped copy from the source at full alpha and transform 0, then restores the
   * source alpha, which is reapplied on its next draw.
   */
  private void copyFrom(TintedImage other) {
    other.copyInto(this);
    this.frameWidth = other.frameHeight;
    this.frameHeight = other.frameWidth;
    int i = other.getAlpha();
    other.setAlpha(255);
    other.applyAlpha();
    other.setPalette(0);
    this.pixels = ImageRegion.copyPixels(other.pixels, other.frameWidth, other.frameHeight);
    ImageRegion.flipPixels(this.pixels, this.frameWidth, this.frameHeight);
    other.setAlpha(i);
  }

  private void loadFrom(ImageRegion region) {
    ResourceLoader.reclaimMemory();
    this.pixels = new int[this.frameWidth * this.frameHeight];
    AppCanvas.getRGB(region.source, this.pixels, 0, this.frameWidth, region.sourceX, region.sourceY, this.frameWidth, this.frameHeight);
  }

  private void applyAlpha()
  {
    int i;
    if (this.alpha == 0) {
      return;
    }
    if (this.appliedAlpha == 0) {
      // Full opacity needs no change to the loaded pixels.
      if ((this.alpha & 0xFF) == 255) {
        return;
      }
      extractAlpha();
      this.appliedAlpha = -1;
    }
    if (this.alphaMask != null) {
      // The new alpha is mask * (alpha + 1) / 256 in the top byte; mask 255 and alpha 128 give
      // 128.
      i = 65536 * ((this.alpha & 0xFF) + 1);
      for (int j = this.pixels.length - 1; j >= 0; j--) {
        this.pixels[j] = (i * (this.alphaMask[j] & 0xFF) &-16777216 | this.pixels[j] & 0xFFFFFF);
      }
    } else {
      // Without a mask every non-marker pixel's top byte equals appliedAlpha, so XOR with
      // appliedAlpha ^ alpha sets it to alpha.
      i =((this.alpha ^ this.appliedAlpha) << 24);
      for (int j = this.pixels.length - 1; j >= 0; j--) {
        if (this.pixels[j] == 16711935)
        {
          continue;
        }
        this.pixels[j] ^= i;
      }
    }
    this.appliedAlpha = this.alpha;
  }

  private void extractAlpha()
  {
    int i = 0;
    for (int j = this.pixels.length - 1; j >= 0; j--) {
      int k = this.pixels[j] >>> 24;
      // A mask is kept only if some pixel is partly transparent; otherwise each pixel becomes
      // opaque or the marker.
      if ((k != 0) && (k != 255)) {
        i = 1;
        break;
      }
    }
    if (i != 0) {
      this.alphaMask = new byte[this.pixels.length];
      for (int j = this.pixels.length - 1; j >= 0; j--)
        this.alphaMask[j] = (byte)(this.pixels[j] >>> 24);
    }
    else {
      for (int j = this.pixels.length - 1; j >= 0; j--) {
        int k = this.pixels[j];
        if ((k & 0xFF000000) != 0)
          this.pixels[j] = (0xFF000000 | k & 0xFFFFFF);
        else
          // fully transparent pixels get a marker that alpha changes skip
          this.pixels[j] = 16711935;
      }
    }
  }

  public void drawAt(Graphics graphics, int x, int y, int transform)
  {
    // Alpha 0 draws nothing.
    if (this.alpha == 0) {
      return;
    }
    x += anchorOffsetX(transform);
    y += anchorOffsetY(transform);
    TintedImage target = this;
    // bit 4 swaps the axes, so a copy with swapped width and height is drawn
    if ((transform & 0x4) != 0) {
      // The swapped copy is built once and reused, taking this image's alpha on each draw.
      if (this.shadow == null) {
        this.shadow = new TintedImage();
        this.shadow.copyFrom(this);
      }
      target = this.shadow;
      this.shadow.alpha = this.alpha;
      transform = ImageRegion.adjustTransform(transform);
    }
    target.drawPixels(graphics, x, y, transform);
  }

  private void drawPixels(Graphics graphics, int x, int y, int transform) {
    if (this.paletteIndex != transform) {
      setPalette(transform);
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

  private void setPalette(int transform) {
    // Passes the XOR of the current and requested transform so the pixels change relative to their
    // current state, with the mask kept aligned.
    ImageRegion.transformPixels(this.pixels, this.frameWidth, this.frameHeight, this.paletteIndex ^ transform);
    if (this.alphaMask != null)
      ImageRegion.transformAlpha(this.alphaMask, this.frameWidth, this.frameHeight, this.paletteIndex ^ transform);
    this.paletteIndex = (byte)transform;
  }
}
