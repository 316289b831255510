/*
 * Describes how a decoded image should be shrunk: a mode code (single-bit constants wrapped by
 * CompressMode), a value whose meaning depends on the mode, and a preferred Bitmap.Config.
 * getScale turns these plus a bitmap's size into a scale factor, using the screen size for the
 * screen-matching and icon modes. getSafeScale caps any enlargement by the MAX_MEMORY rule.
 * Instances are compared and hashed by mode and value only.
 */
package com.netease.loginapi.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.WindowManager;

import com.netease.am.image.BitmapUtils;
import com.netease.loginapi.URSdk;

import java.lang.reflect.Field;

/***
 * 用来标记图片压缩方式
 */
public class ImageCompressArgs implements Cloneable {
	/**
	 * Marks a value that was not supplied; constructors without a value store -1.
	 */
	private static final int INVALID = -1;
	public static final int NO_COMPRESS = 0x0;
	public static final int MAX_MEMORY = 0x1;
	/**
	 * Each code is a distinct bit, but getScale switches on exact values, so a combination of
	 * flags falls to its default and yields scale 1.
	 */
	public static final int MAX_LENGTH = 0x1 << 1;
	public static final int MATCH_SCREEN_WIDTH = 0x1 << 2;
	public static final int MATCH_SCREEN_HEIGHT = 0x1 << 3;
	/**
	 * 屏幕短边的1/2
	 */
	public static final int ICON_LARGE = 0x1 << 4;
	/**
	 * 屏幕短边的1/4
	 */
	public static final int ICON_MIDDLE = ICON_LARGE << 1;
	/**
	 * 屏幕短边的1/6
	 */
	public static final int ICON_SMALL = ICON_MIDDLE << 1;
	public static final int ICON_TINY = ICON_SMALL << 1;
	public static final int ICON_LARGE_SCALE = 2;
	public static final int ICON_MIDDLE_SCALE = 4;
	public static final int ICON_SMALL_SCALE = 6;
	public static final int ICON_TINY_SCALE = 8;

	/***
	 * 图片压缩方式。
	 * NO_COMPRESS表示 :不压缩</br>
	 * MAX_MEMORY ：图片宽*高*色彩的字节数大小不得大于设定值</br>
	 * MAX_LENGTH ：图片最长边的长度不超过设定值
	 * />MATCH_SCREEN_WIDTH/MATCH_SCREEN_HEIGHT：图片宽度/高度符合屏幕宽度/高度
	 */
	public static enum CompressMode {
		NO_COMPRESS(ImageCompressArgs.NO_COMPRESS),
		MAX_MEMORY(ImageCompressArgs.MAX_MEMORY),
		MAX_LENGTH(ImageCompressArgs.MAX_LENGTH),
		MATCH_SCREEN_WIDTH(ImageCompressArgs.MATCH_SCREEN_WIDTH),
		MATCH_SCREEN_HEIGHT(ImageCompressArgs.MATCH_SCREEN_HEIGHT),
		ICON_LARGE(ImageCompressArgs.ICON_LARGE),
		ICON_MIDDLE(ImageCompressArgs.ICON_MIDDLE),
		ICON_SMALL(ImageCompressArgs.ICON_SMALL),
		ICON_TINY(ImageCompressArgs.ICON_TINY);

		public int modeCode;

		CompressMode(int mode) {
			this.modeCode = mode;
		}

		/**
		 * Scans the enum's declared fields by reflection for a constant whose modeCode matches.
		 * Returns null for an unknown code or when reflection throws.
		 */
		public static CompressMode findEnum(int mode) {
			try {
				Field[] fields = CompressMode.class.getDeclaredFields();
				for (Field f : fields) {
					if (f.isEnumConstant()) {
						if (f.get(null) instanceof CompressMode) {
							CompressMode compressMode;
							compressMode = (CompressMode) f.get(null);
							if (compressMode.modeCode == mode) {
								return compressMode;
							}
						}
					}
				}
			} catch (Exception e) {
			}
			return null;
		}
	}

	
	public ImageSize getScreenSize() {
		// The screen size is read once per instance and cached; without a Context a 1280x720 size
		// is returned and not cached.
		Context context = URSdk.getContext();
		if (context == null) {
			return new ImageSize(1280, 720);// 无Context时使用默认屏幕尺寸
		}
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		if (screenSize == null) {
			screenSize = new ImageSize(windowManager.getDefaultDisplay().getWidth(), windowManager.getDefaultDisplay().getHeight());
		}
		return screenSize;
	}

	private ImageSize screenSize;
	/**
	 * A mutable static used as the config for args built without one and as the fallback in
	 * getPerferedConfig.
	 */
	public static Bitmap.Config PERFERED_CONFIG = Bitmap.Config.RGB_565;
	/***
	 * 压缩模式
	 */
	int mMode = INVALID;
	/**
	 * 压缩模式对应的设定值
	 */
	float mValue = INVALID;
	/***
	 * 保存的色彩模式
	 */
	Bitmap.Config mPerferedConfig = PERFERED_CONFIG;

	public ImageCompressArgs(int mode, float value, Bitmap.Config perferedConfig) {
		this.mMode = mode;
		this.mValue = value;
		this.mPerferedConfig = perferedConfig;
		// Only a negative mode is rejected, and only after the fields have been assigned; the
		// value is not checked.
		if (mMode < 0) {
			throw new ImageException("ImageCompressArgs输入参数非法");
		}
	}

	

	public ImageCompressArgs(CompressMode mode) {
		this(mode, PERFERED_CONFIG);
	}

	public ImageCompressArgs(CompressMode mode, Bitmap.Config perferedConfig) {
		this(mode.modeCode, INVALID, perferedConfig);
	}

	public ImageCompressArgs(CompressMode mode, float value) {
		this(mode.modeCode, value, PERFERED_CONFIG);
	}

	public ImageCompressArgs(CompressMode mode, float value, Bitmap.Config perferedConfig) {
		this(mode.modeCode, value, perferedConfig);
	}

	/***
	 * 图片真正能压缩的比例
	 * 
	 * @param mode
	 * @param value
	 *            当为最大内存时,单位为MB
	 * @param perferedConfig
	 */
	public float getScale(int mode, float value, int bitmapWidth, int bitmapHeight, Bitmap.Config perferedConfig) {
		// MAX_MEMORY uses value in MB and a scale of 1/sqrt(bytes/limit), because scaling both
		// sides by s scales the bytes by s squared. Example: an estimate four times the limit
		// gives 0.5.
		float scale = 1f;
		switch (mode) {
		case NO_COMPRESS:
			scale = 1f;
			break;
		case MAX_MEMORY:
			final long bitmapBytes = BitmapUtils.bitmapSize(bitmapWidth, bitmapHeight, perferedConfig);
			final long reqBytes = CapacityUnit.MB.toByte(value);
			if (bitmapBytes > reqBytes) {
				scale = (float) (1/Math.sqrt(bitmapBytes / (double)reqBytes));
			}
			break;
		case MAX_LENGTH:
			int maxLen = Math.max(bitmapWidth, bitmapHeight);
			// Aims the longer side at the smaller of value and its own length, truncating value to
			// int. Example: 2000x1000 with value 500 gives 500/2000 = 0.25; a bitmap already
			// shorter than value gives 1.
			scale = getSafeScale(maxLen > value ? (int) value : maxLen, maxLen == bitmapWidth, bitmapWidth, bitmapHeight, perferedConfig);
			break;
		case MATCH_SCREEN_WIDTH:
			scale = getSafeScale(getScreenSize().width, true, bitmapWidth, bitmapHeight, perferedConfig);
			break;
		case MATCH_SCREEN_HEIGHT:
			scale = getSafeScale(getScreenSize().height, false, bitmapWidth, bitmapHeight, perferedConfig);
			break;
		case ICON_TINY:
			int[] shorterTiny = getMinorLengthOfScreen();
			// A fraction of the screen's shorter side is matched against the bitmap side with the
			// same orientation; shorter[1] == 0 means the width is shorter. Example: a 720x1280
			// screen with ICON_LARGE targets 360 px of bitmap width.
			scale = getSafeScale(shorterTiny[0] / ICON_TINY_SCALE, shorterTiny[1] == 0, bitmapWidth, bitmapHeight, perferedConfig);
			break;
		case ICON_SMALL:
			int[] shorterSmall = getMinorLengthOfScreen();
			scale = getSafeScale(shorterSmall[0] / ICON_SMALL_SCALE, shorterSmall[1] == 0, bitmapWidth, bitmapHeight, perferedConfig);
			break;
		case ICON_MIDDLE:
			int[] shorterMiddle = getMinorLengthOfScreen();
			scale = getSafeScale(shorterMiddle[0] / ICON_MIDDLE_SCALE, shorterMiddle[1] == 0, bitmapWidth, bitmapHeight, perferedConfig);
			break;
		case ICON_LARGE:
			int[] shorterLarge = getMinorLengthOfScreen();
			scale = getSafeScale(shorterLarge[0] / ICON_LARGE_SCALE, shorterLarge[1] == 0, bitmapWidth, bitmapHeight, perferedConfig);
			break;
		default:
			break;
		}
		return scale;
	}

	/**
	 * Ratio of the target pixel count to the chosen bitmap side. Above 1 it would enlarge, so the
	 * enlarged other side is checked against the memory cap and the factor is reduced, but never
	 * below 1. BitmapUtils.scaleBitmap applies only factors below 1.
	 */
	float getSafeScale(int screenPixelCount, boolean isWidth, int bitmapWidth, int bitmapHeight, Bitmap.Config perferedConfig) {
		float scale = (float) screenPixelCount / (isWidth ? bitmapWidth : bitmapHeight);
		// 目标可以真正拉伸的时候，拉伸后大小不应超过最大内存限制
		if (scale > 1) {
			float tmpShorter = (isWidth ? bitmapHeight : bitmapWidth) * scale;
			// The byte cap is converted to MB because MAX_MEMORY mode reads its value in MB.
			float maxStretchRate = getScale(ImageCompressArgs.MAX_MEMORY, CapacityUnit.BYTE.toMB(BitmapUtils.MAX_BITMAP_SIZE), screenPixelCount, (int) tmpShorter, perferedConfig);
			if (maxStretchRate < 1) {
				scale *= maxStretchRate;
				if (scale < 1) {
					scale = 1;
				}
			}
		}
		return scale;
	}

	private int[] getMinorLengthOfScreen() {
		ImageSize screenSize = getScreenSize();
		int minLength = Math.min(screenSize.width, screenSize.height);
		int[] isWidth = new int[2];
		isWidth[0] = minLength;
		// The second slot is 1 when the height is the shorter side, and 0 when the width is
		// shorter or the two are equal.
		isWidth[1] = minLength != screenSize.width ? 1 : 0;
		return isWidth;
	}

	public int getMode() {
		return mMode;
	}

	public float getValue() {
		return mValue;
	}

	public Bitmap.Config getPerferedConfig() {
		return mPerferedConfig != null ? mPerferedConfig : PERFERED_CONFIG;
	}

	@Override
	public boolean equals(Object o) {
		if (o != null && o instanceof ImageCompressArgs) {
			ImageCompressArgs arg = (ImageCompressArgs) o;
			// The preferred config is ignored, so args that differ only in config are equal.
			return arg.mMode == mMode && arg.mValue == mValue;
		} else {
			return super.equals(o);
		}
	}

	@Override
	public int hashCode() {
		// -0f equals 0f under ==, so both hash to 0 to stay consistent with equals.
		int valueBits = mValue == 0f ? 0 : Float.floatToIntBits(mValue);
		return 31 * mMode + valueBits;
	}

	@Override
	public String toString() {
		return "压缩模式为:" + CompressMode.findEnum(mMode) + " 值为:" + mValue;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Object.clone makes a shallow copy, so the clone shares the cached screenSize object.
		return super.clone();
	}
}
