/*
 * Reads a dimension resource as a pixel offset, truncating the converted value toward zero.
 */
package com.netease.urs.android.accountmanager.tools;

import android.content.Context;

/**
 * 获取资源文件
 *
 */
public class ResourcesHelper {

    public static int getPixelOffset(Context context, int resId) {
        return context.getResources().getDimensionPixelOffset(resId);
    }
}
