/*
 * Blurs a bitmap, optionally shrinking it first to cut the work. The synchronous doBlur draws a
 * downscaled copy and passes it to FastBlur. The callback variant runs that same call on an
 * AsyncTask and reports the result and the elapsed milliseconds.
 */
package ray.toolkit.pocketx.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.AsyncTask;

public class BlurTool {
  /**
   * Do blur of bitmap.
   *
   * @param context
   * @param sourceBitmap
   * @param scaleFactor  downscale factor, applied only when greater than 1
   * @param radius       blur radius
   * @return
   */
  public static Bitmap doBlur (Context context, Bitmap sourceBitmap, float scaleFactor, int radius) {
    // Sizes truncate toward zero; a 1000x600 bitmap with scaleFactor 4 gives 250x150.
    final int scaleWidth = (int) (sourceBitmap.getWidth () / scaleFactor);
    final int scaleHeight = (int) (sourceBitmap.getHeight () / scaleFactor);
    Bitmap overlay = sourceBitmap;

    // At scaleFactor 1 or below the source bitmap is passed to the blur directly at full size.
    if (scaleFactor > 1) {
      overlay = Bitmap.createBitmap (scaleWidth, scaleHeight,
              Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas (overlay);
      // Scaling the canvas by 1/scaleFactor makes the full-size source fill the smaller bitmap,
      // and FILTER_BITMAP_FLAG smooths the downsampled pixels.
      canvas.scale (1 / scaleFactor, 1 / scaleFactor);
      Paint paint = new Paint ();
      paint.setFlags (Paint.FILTER_BITMAP_FLAG);
      canvas.drawBitmap (sourceBitmap, 0, 0, paint);
    }

    return FastBlur.doBlur (overlay, radius, true);
  }

  public static void doBlur (final Context ctx, final Bitmap src, final float scaleFactor, final int radius, final AsyncBlurCallback callback) {
    AsyncTask<Void, Void, Bitmap> tsk = new AsyncTask<Void, Void, Bitmap> () {
      long time;

      @Override
      protected void onPreExecute () {
        // The start time is taken before the background work is queued, so spendTime includes any
        // wait for the executor.
        time = System.currentTimeMillis ();
      }

      @Override
      protected Bitmap doInBackground (Void... params) {
        return doBlur (ctx, src, scaleFactor, radius);
      }

      @Override
      protected void onPostExecute (Bitmap result) {
        // A null callback is allowed; the blur still runs and its result is dropped.
        if (callback != null) {
          callback.done (result, System.currentTimeMillis () - time);
        }
      }
    };
    tsk.execute ();
  }

  public interface AsyncBlurCallback {
    /**
     * When blur done.
     *
     * @param resultBitmap
     * @param spendTime
     */
    void done (Bitmap resultBitmap, long spendTime);
  }
}
