/*
 * Reads numbered resources. loadImages opens /id.png and cuts it into regions, using four numbers
 * per region from what readNumbers pulls out of /id.txt. readNumbers collects runs of decimal
 * digits as non-negative ints, so a minus sign or any other character only separates numbers.
 * Image and stream read errors are rethrown as RuntimeException.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;
import javax.microedition.lcdui.Image;

/**
 * Loads resources by number. Image resource id is the picture /id.png with the text /id.txt, which
 * lists x, y, width and height of each region. Tables are whole numbers apart by any other
 * characters.
 */
public class ResourceLoader
{
  private ResourceLoader() { }

  public static ImageRegion[] loadImages(int id) {
    Image image;
    try {
      image = Image.createImage("/" + id + ".png");
    } catch (IOException e) {
      throw new RuntimeException(e.toString());
    }
    int[] table = readNumbers("/" + id + ".txt");
    // Only whole groups of four count: a table of 10 numbers gives two regions, and its last two
    // numbers are ignored.
    ImageRegion[] regions = new ImageRegion[table.length / 4];
    for (int i = 0; i < regions.length; i++) {
      regions[i] = new ImageRegion();
      regions[i].source = image;
      regions[i].sourceX = table[i * 4];
      regions[i].sourceY = table[i * 4 + 1];
      regions[i].frameWidth = table[i * 4 + 2];
      regions[i].frameHeight = table[i * 4 + 3];
    }
    return regions;
  }

  public static int[] readNumbers(String name) {
    Vector numbers = new Vector();
    try {
      InputStream in = ResourceLoader.class.getResourceAsStream(name);
      // -1 means no digit has been read yet, so a lone 0 is still stored.
      int value = -1;
      for (int c = in.read(); ; c = in.read()) {
        if ((c >= '0') && (c <= '9')) {
          value = (value < 0 ? 0 : value * 10) + c - '0';
          continue;
        }
        if (value >= 0)
          numbers.addElement(new Integer(value));
        value = -1;
        // The check comes after storing, so a number that ends the file is kept.
        if (c < 0)
          break;
      }
      in.close();
    } catch (IOException e) {
      throw new RuntimeException(e.toString());
    }
    int[] result = new int[numbers.size()];
    for (int i = 0; i < result.length; i++)
      result[i] = ((Integer) numbers.elementAt(i)).intValue();
    return result;
  }

  public static void reclaimMemory() {
    System.gc();
  }
}
