/*
 * Decodes images from a file path or byte array, or adjusts an existing Bitmap, as
 * ImageCompressArgs directs. In mode 0 it decodes plainly or returns the input as is. In any other
 * mode it first reads only the image bounds and picks a power-of-two inSampleSize that brings the
 * decoded bitmap toward MAX_BITMAP_SIZE. It then decodes at that size and hands the result to
 * scaleBitmap, which shrinks it by args.getScale.
 */
package com.netease.am.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.netease.loginapi.image.ImageCompressArgs;

public class BitmapUtils {
	
	static final String TAG = "BitmapUtils";
	public static final long MAX_BITMAP_SIZE = BitmapConstant.MAX_BITMAP_SIZE;
	
	/**
	 * Bitmap大小把控
	 * 
	 * @param width  宽
	 * @param height 高
	 * @param config bitmap配置
	 * @return 返回当前bitmap占用的字节大小
	 */
	public static int bitmapSize(int width, int height, Bitmap.Config config){
		// The product is computed in int; for example, 100x200 in ARGB_8888 gives 100*200*4 =
		// 80000 bytes.
		return width * height * getBytesPerPixelTake(config);
	}

	
	public static int getBytesPerPixelTake(Bitmap.Config config) {
		// Four bytes is the result for a null config and for any config not listed, such as
		// ARGB_8888.
		int takePixel = 4;
		if (config != null) {
			switch(config) {
			case ALPHA_8:
				takePixel = 1;
				break;
			case RGB_565:
			case ARGB_4444:
				takePixel = 2;
				break;
			default:
				break;
			}
		}
		return takePixel;
	}
	
	
	/**
	 * 根据图片的参数获取压缩比例
	 * <p/>
	 * 如果不满足压缩的条件则返回-1
	 * <p/>
	 */
	private static int limitBitmapSize(int w, int h, Bitmap.Config config) {
		String err = "#图片原始宽高为:"+w+"x"+h;
		// Non-positive bounds mean the bounds pass could not read the image; the compress
		// overloads turn -1 into a null return.
		if (w <= 0 || h <= 0) {
			return -1;
		}
		// Products are taken in long to avoid overflow. For example, 4000x3000 in ARGB_8888 is
		// 48,000,000 bytes; against a 1,048,576-byte limit the ratio is sqrt(45.78) ≈ 6.77, giving
		// a sample size of 8. The square root is used because the sample size divides both width
		// and height.
		if ((long) w * h * getBytesPerPixelTake(config) > MAX_BITMAP_SIZE) {
			float ratio = (float) Math.sqrt((long) w * h * getBytesPerPixelTake(config) / (float)MAX_BITMAP_SIZE);
			int inSampleSize = getOptimizedSampleSize(ratio);
			return inSampleSize;
		}
		// The image already fits, so no sampling is needed.
		return 1;
	}
	
	/**
	 * 通过inSampleSize计算bitmap
	 * <p/>
	 * 该方法可能会抛出OOM,注意接收
	 */
	public static Bitmap compress(String filePath, ImageCompressArgs args) {

		BitmapFactory.Options options = new BitmapFactory.Options();
		// The config must be set before the bounds pass, because limitBitmapSize uses it to count
		// bytes per pixel.
		options.inPreferredConfig = args.getPerferedConfig();

		// 直接压缩
		if (args.getMode() == 0) {
			return BitmapFactory.decodeFile(filePath, options);
		}

		// map比例压缩
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, decoding only fills outWidth and outHeight and returns no
		// bitmap, so the return value is ignored.
		BitmapFactory.decodeFile(filePath, options);


		int inSampleSize = 0;
		inSampleSize = limitBitmapSize(options.outWidth, options.outHeight, options.inPreferredConfig);

		// A sample size of 1 keeps the default full-size decode.
		if (inSampleSize > 1) {
			options.inSampleSize = inSampleSize;
		} else if (inSampleSize < 0) {
			return null;
		}

		// The flag must be cleared, or the second decode would again return only bounds and no
		// pixels.
		options.inJustDecodeBounds = false;
		Bitmap tempImg = BitmapFactory.decodeFile(filePath, options);

		// By this point inSampleSize is 1 or more, so in this mode the decoded bitmap always
		// passes through scaleBitmap.
		if (inSampleSize > 0)
			return scaleBitmap(tempImg, args);
		return tempImg;
	}

	/**
	 * 把位图进行限制压缩
	 *
	 * @param bitmap 位图
	 * @param args   压缩参数
	 */
	public static Bitmap compress(Bitmap bitmap, ImageCompressArgs args) {

		// 直接压缩
		if (args.getMode() == 0) {
			// Mode 0 returns the same instance; in other modes scaleBitmap may recycle the input.
			return bitmap;
		}
		return scaleBitmap(bitmap, args);
	}

	/**
	 * 通过inSampleSize计算bitmap
	 * <p/>
	 * 该方法可能会抛出OOM,注意接收
	 */
	public static Bitmap compress(byte[] data, ImageCompressArgs args) {

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = args.getPerferedConfig();

		// 直接压缩
		if (args.getMode() == 0) {
			return BitmapFactory.decodeByteArray(data, 0, data.length, options);
		}

		// map比例压缩
		options.inJustDecodeBounds = true;
		// This is the same two-pass decode as the file overload, over the whole array.
		BitmapFactory.decodeByteArray(data, 0, data.length, options);

		int inSampleSize = 0;
		inSampleSize = limitBitmapSize(options.outWidth, options.outHeight, options.inPreferredConfig);

		if (inSampleSize > 1) {
			options.inSampleSize = inSampleSize;
		} else if (inSampleSize < 0) {
			return null;
		}

		options.inJustDecodeBounds = false;
		Bitmap tempImg = BitmapFactory.decodeByteArray(data, 0, data.length, options);

		if (inSampleSize > 0)
			return scaleBitmap(tempImg, args);
		return tempImg;
	}

	/**
	 * 位图处理
	 *
	 * @param bitmap 参与处理的位图
	 * @param args   位图处理的参数设置
	 */
	private static Bitmap scaleBitmap(Bitmap bitmap, ImageCompressArgs args) {
		// A failed decode reaches here as null and is passed on as null.
		if (bitmap == null || bitmap.isRecycled()) {
			return null;
		}

		float scale = args.getScale(args.getMode(), args.getValue(), bitmap.getWidth(), bitmap.getHeight(), args.getPerferedConfig());
		// Only scales strictly between 0 and 1 shrink the bitmap; any other value returns the
		// input unscaled. For example, 0.5 halves both sides.
		if (scale >= 1 || scale <= 0) {
			return bitmap;
		}

		/*
         * if the scale is 1 ,than do not scale
		 */

		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		// Passing true filters the pixels while the matrix scales them down.
		Bitmap src = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
		// The source is recycled once the copy exists, so callers must use only the returned
		// bitmap.
		bitmap.recycle();
		return src;
	}

	/**
	 * 根据缩放比例计算最优SampleSize（2的n次幂）
	 *
	 * @param inSampleSize 缩放比例
	 */
	private static int getOptimizedSampleSize(float inSampleSize) {
		int size;
		// Ratios fall into bands: up to 1 gives 1, up to 3 gives 2, up to 5 gives 4, up to 10
		// gives 8, and anything larger gives 16. For example, a ratio of 2.5 gives 2, so the
		// decode can still be about 1.56 times (2.5²/2²) over the limit.
		if (inSampleSize <= 1) {
			size= 1;
		}else if (inSampleSize > 1 && inSampleSize <= 3) {
			size= 2;
		}else if (inSampleSize > 3 && inSampleSize <= 5) {
			size= 4;
		}else if (inSampleSize > 5 && inSampleSize <= 10) {
			size = 8;
		}else {
			size = 16;
		}
		
		return size;
	}
		
	static void print(Object object){
		System.out.println(object.toString());
	}
}
