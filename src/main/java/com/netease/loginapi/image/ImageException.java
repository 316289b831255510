/*
 * Unchecked exception for the image library that carries a SeriousLevel, NORMAL unless one is
 * given. from() returns an ImageException unchanged and wraps any other exception at NORMAL level,
 * so callers can handle one type.
 */
package com.netease.loginapi.image;

/***
 * 图片库异常的封装类
 */
public class ImageException extends RuntimeException {
	private static final long serialVersionUID = 1L;
	public static enum SeriousLevel {
		NORMAL,
		/**
		 * 会影响到其他Task,导致全局紊乱
		 */
		SERIOUS
	};

	private SeriousLevel mSeriousLevel = SeriousLevel.NORMAL;

	public ImageException(SeriousLevel level, String detailMessage) {
		super(detailMessage);
		this.mSeriousLevel = level;
	}

	public ImageException(String detailMessage) {
		super(detailMessage);
	}

	public ImageException(Throwable ex, SeriousLevel level) {
		super(ex);
		this.mSeriousLevel = level;
	}

	public SeriousLevel getSeriousLevel() {
		return mSeriousLevel;
	}
	
	public static ImageException from(Exception e) {
		if (e instanceof ImageException) {
			return (ImageException) e;
		}
		return new ImageException(e, SeriousLevel.NORMAL);
	}
}
