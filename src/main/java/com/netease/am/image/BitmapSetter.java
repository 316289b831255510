/*
 * Receives a TaskResult through its single setBitmap method.
 */
package com.netease.am.image;

public interface BitmapSetter {
	void setBitmap(TaskResult taskResult);
}
