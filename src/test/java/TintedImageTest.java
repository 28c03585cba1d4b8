/*
 * Checks TintedImage, drawn through ImageRegion.drawAt, against plain drawRegion output by drawing
 * both into white 12 by 12 images and comparing the pixels. Without setAlpha it must match for all
 * eight transforms. With setAlpha, each pixel's own alpha is scaled by the set value. One instance
 * reused across changing settings must match a new one at every step.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import org.junit.Before;
import org.junit.Test;

public class TintedImageTest
{
  @Before
  public void startPhone() throws Exception {
    Phone.start();
  }

  // a 5x3 region at 1, 1 of a 7x5 image; with partial set, every third pixel is half transparent
  static ImageRegion region(boolean partial) {
    int[] pixels = new int[35];
    for (int i = 0; i < 35; i++)
      pixels[i] = (i % 3 == 2) ? 0 : (i % 3 == 1) && partial ? 0x8000FF00 + i : 0xFF000000 | i * 0x070B13;
    ImageRegion region = new ImageRegion();
    region.source = Image.createRGBImage(pixels, 7, 5, true);
    region.sourceX = 1;
    region.sourceY = 1;
    region.frameWidth = 5;
    // The 5 by 3 region is not square, so transforms 4 to 7 also test the one-pixel centring shift
    // from anchorOffsetX and anchorOffsetY.
    region.frameHeight = 3;
    return region;
  }

  // draws at 3, 3 into a white 12x12 image and returns its pixels
  static int[] draw(ImageRegion image, int transform) {
    // A new mutable image starts white, which the blend expectations below rely on.
    Image target = Image.createImage(12, 12);
    image.drawAt(target.getGraphics(), 3, 3, transform);
    int[] rgb = new int[144];
    target.getRGB(rgb, 0, 12, 0, 0, 12, 12);
    return rgb;
  }

  static TintedImage tinted(ImageRegion region, int alpha) {
    TintedImage image = new TintedImage(region);
    image.setAlpha(alpha);
    return image;
  }

  @Test
  public void everyTransformDrawsWhatDrawRegionDraws() {
    ImageRegion region = region(false);
    for (int transform = 0; transform < 8; transform++)
      assertArrayEquals("transform " + transform, draw(region, transform), draw(new TintedImage(region), transform));
  }

  @Test
  public void alphaScalesEachPixelsOwnAlpha() {
    for (int partial = 0; partial < 2; partial++) {
      ImageRegion region = region(partial == 1);
      int[] source = new int[15];
      region.source.getRGB(source, 0, 5, 1, 1, 5, 3);
      TintedImage image = new TintedImage(region);
      int[] alphas = {0, 128, 255};
      for (int a = 0; a < alphas.length; a++) {
        image.setAlpha(alphas[a]);
        int[] drawn = draw(image, 0);
        for (int i = 0; i < 15; i++) {
          int shown = drawn[(3 + i / 5) * 12 + 3 + i % 5];
          // For example, a source alpha of 128 at setAlpha 128 gives 128*128/255 = 64, while a
          // transparent pixel gives 0 and shows white.
          int alpha = (source[i] >>> 24) * alphas[a] / 255;
          for (int shift = 0; shift < 24; shift += 8) {
            int expected = (((source[i] >> shift) & 0xFF) * alpha + 255 * (255 - alpha)) / 255;
            assertTrue("alpha " + alphas[a] + " pixel " + i, Math.abs(((shown >> shift) & 0xFF) - expected) <= 2);
          }
        }
      }
    }
  }

  @Test
  public void changesBetweenDrawsMatchAFreshImage() {
    // Pairs of transform and alpha, applied in order, so each step changes the transform, the
    // alpha or both from the step before.
    int[][] settings = {{5, 128}, {5, 255}, {2, 255}, {7, 64}, {7, 200}, {0, 200}, {6, 128}, {4, 255}, {3, 90}, {1, 255}, {5, 30}, {0, 255}};
    for (int partial = 0; partial < 2; partial++) {
      ImageRegion region = region(partial == 1);
      TintedImage image = new TintedImage(region);
      for (int i = 0; i < settings.length; i++) {
        image.setAlpha(settings[i][1]);
        int[] expected = draw(tinted(region, settings[i][1]), settings[i][0]);
        assertArrayEquals("step " + i, expected, draw(image, settings[i][0]));
      }
    }
  }
}
