package ray.toolkit.pocketx.tool;

import android.graphics.Bitmap;

/**
 * Blurs a bitmap with a box of (2 * radius + 1) pixels, one pass along the rows and one along the
 * columns; each channel of a pixel becomes the mean of its neighbours in the box (cut at the edges).
 */
public class FastBlur {

  /**
   * @param canReuseInBitmap true to blur the given bitmap itself (it must be mutable), false to blur
   *                         a copy
   * @return the blurred bitmap; below radius 1 the bitmap (or its copy) is left as it is
   */
  public static Bitmap doBlur (Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
    Bitmap bitmap = canReuseInBitmap ? sentBitmap : sentBitmap.copy (Bitmap.Config.ARGB_8888, true);
    if (radius < 1) {
      return bitmap;
    }
    int w = bitmap.getWidth ();
    int h = bitmap.getHeight ();
    int[] pixels = new int[w * h];
    bitmap.getPixels (pixels, 0, w, 0, 0, w, h);
    int[] tmp = new int[w * h];
    boxPass (pixels, tmp, w, h, 1, w, radius);
    boxPass (tmp, pixels, h, w, w, 1, radius);
    bitmap.setPixels (pixels, 0, w, 0, 0, w, h);
    return bitmap;
  }

  /**
   * Averages along lines of length len; pixel i of line l sits at l * lineStep + i * step.
   */
  private static void boxPass (int[] src, int[] dst, int len, int lines, int step, int lineStep, int radius) {
    for (int l = 0; l < lines; l++) {
      int base = l * lineStep;
      long a = 0, r = 0, g = 0, b = 0;
      int count = 0;
      for (int i = 0; i <= Math.min (radius, len - 1); i++) {
        int p = src[base + i * step];
        a += p >>> 24; r += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
        count++;
      }
      for (int i = 0; i < len; i++) {
        dst[base + i * step] = (int) (a / count) << 24 | (int) (r / count) << 16 | (int) (g / count) << 8 | (int) (b / count);
        int out = i - radius;
        if (out >= 0) {
          int p = src[base + out * step];
          a -= p >>> 24; r -= (p >> 16) & 0xff; g -= (p >> 8) & 0xff; b -= p & 0xff;
          count--;
        }
        int in = i + radius + 1;
        if (in < len) {
          int p = src[base + in * step];
          a += p >>> 24; r += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
          count++;
        }
      }
    }
  }
}
