/*
 * Decodes images from bytes, files or existing bitmaps into Bitmaps kept under a memory cap and
 * then scaled down according to ImageCompressArgs. For byte and file input, a bounds-only decode
 * reads the dimensions. limitBitmapSize turns the estimated byte count into a power-of-two
 * inSampleSize, and a second decode applies it. scaleBitmap then asks the args for a finer scale
 * factor and resizes with a Matrix. In NO_COMPRESS mode the input is decoded or returned as is,
 * with no sampling or scaling.
 */
package com.netease.loginapi.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.netease.loginapi.util.DebugLog;

public class BitmapUtils {
	static final String TAG = BitmapUtils.class.getSimpleName();
	public static final long MAX_BITMAP_SIZE = BitmapConstant.MAX_BITMAP_SIZE;

	/**
	 * Two-pass decode: the first pass with inJustDecodeBounds fills only outWidth and outHeight,
	 * and the sample size derived from them is applied to the real decode. Returns null when the
	 * bounds pass yields no positive dimension.
	 */
	public static Bitmap compress(byte[] data, ImageCompressArgs args) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = args.getPerferedConfig();
		int sampleSize = 1;
		if (args.getMode() == ImageCompressArgs.NO_COMPRESS) {
			return BitmapFactory.decodeByteArray(data, 0, data.length, options);
		} else {
			// Without this flag the first decode would allocate the full-size bitmap that the
			// sampling step is meant to avoid.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			sampleSize = BitmapUtils.limitBitmapSize(options.outWidth, options.outHeight, options.inPreferredConfig);
			if (sampleSize > 1) {
				options.inSampleSize = sampleSize;
			} else if (sampleSize < 0) {
				return null;
			}
			// This must be reset before the real decode; otherwise the second call also returns no
			// pixels.
			options.inJustDecodeBounds = false;
			Bitmap cbm = BitmapFactory.decodeByteArray(data, 0, data.length, options);
			return scaleBitmap(cbm, args);
		}
	}

	/**
	 * Same two-pass flow as the byte-array overload, reading the file at path twice.
	 */
	public static Bitmap compress(String path, ImageCompressArgs args) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = args.getPerferedConfig();
		int sampleSize = 1;
		if (args.getMode() == ImageCompressArgs.NO_COMPRESS) {
			return BitmapFactory.decodeFile(path, options);
		} else {
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			sampleSize = BitmapUtils.limitBitmapSize(options.outWidth, options.outHeight, options.inPreferredConfig);
			if (sampleSize > 1) {
				options.inSampleSize = sampleSize;
			} else if (sampleSize < 0) {
				return null;
			}
			options.inJustDecodeBounds = false;
			Bitmap cbm = BitmapFactory.decodeFile(path, options);
			return scaleBitmap(cbm, args);
		}
	}

	public static Bitmap compress(Bitmap bitmap, ImageCompressArgs args) {
		if (args.getMode() == ImageCompressArgs.NO_COMPRESS) {
			return bitmap;
		} else {
			return scaleBitmap(bitmap, args);
		}
	}

	/**
	 * Only a factor strictly between 0 and 1 triggers a resize, so nothing is enlarged here. The
	 * source is recycled once the scaled copy exists, so a caller must not reuse the bitmap it
	 * passed in when a new one comes back. A null or recycled input yields null.
	 */
	private static Bitmap scaleBitmap(Bitmap cbm, ImageCompressArgs args) {
		if (cbm != null && !cbm.isRecycled()) {
			float scale = args.getScale(args.getMode(), args.getValue(), cbm.getWidth(), cbm.getHeight(), args.mPerferedConfig);
			if (scale < 1 && scale > 0) {
				Matrix m = new Matrix();
				m.setScale(scale, scale);
				Bitmap finalb = Bitmap.createBitmap(cbm, 0, 0, cbm.getWidth(), cbm.getHeight(), m, true);
				cbm.recycle();
				return finalb;
			} else {
				DebugLog.p(BitmapUtils.class, "#图片无需压缩");
				return cbm;
			}
		} else {
			return null;
		}
	}

	static void print(Object o) {
		System.out.println(o.toString());
	}

	/**
	 * Returns -1 for non-positive sizes, which marks a failed bounds decode, and 1 when the
	 * estimate fits. Otherwise it uses the square root of the overshoot, because sampling divides
	 * each side. Example: 4000x3000 at RGB_565 is 24,000,000 bytes; against a cap of 6,000,000 the
	 * ratio is 4, its root is 2, and the sample size is 2.
	 */
	private static int limitBitmapSize(int bitmapWidth, int bitmapHeight, Bitmap.Config perferedConfig) {
		DebugLog.p(BitmapUtils.class, "#图片原始宽高为:" + bitmapWidth + "x" + bitmapHeight);
		if (bitmapWidth <= 0 || bitmapHeight <= 0) {
			return -1;
		}
		// Casting to long before multiplying keeps large dimensions from wrapping around in int
		// arithmetic.
		final long totalBytes = (long) bitmapWidth * bitmapHeight * getBytesPerPixelTake(perferedConfig);
		if (totalBytes > MAX_BITMAP_SIZE) {
			return BitmapUtils.getOptimizedSampleSize((float) Math.sqrt((float) totalBytes / MAX_BITMAP_SIZE));
		}
		return 1;
	}

	public static int bitmapSize(int w, int h, Bitmap.Config perferedConfig) {
		return w * h * BitmapUtils.getBytesPerPixelTake(perferedConfig);
	}

	/***
	 * 根据配置获取此配置下每个像素的字节数
	 */
	public static int getBytesPerPixelTake(Bitmap.Config perferedConfig) {
		// A null or unlisted config counts as 4 bytes, the largest per-pixel cost handled here.
		int value = 4;
		if (perferedConfig != null) {
			switch (perferedConfig) {
			case ARGB_8888:
				value = 4;
				break;
			case RGB_565:
				value = 2;
				break;
			case ARGB_4444:
				value = 2;
				break;
			case ALPHA_8:
				value = 1;
				break;
			default:
				break;
			}
		}
		return value;
	}

	/**
	 * Maps a per-side shrink ratio to a decoder sample size: up to 1 gives 1, (1,3] gives 2, (3,5]
	 * gives 4, (5,10] gives 8, and anything larger gives 16.
	 */
	private static int getOptimizedSampleSize(float rate) {
		if (rate <= 1) {
			return 1;
		} else if (rate > 1 && rate <= 3) {
			return 2;
		} else if (rate > 3 && rate <= 5) {
			return 4;
		} else if (rate > 5 && rate <= 10) {
			return 8;
		}
		return 16;
	}
}
