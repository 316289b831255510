/*
 * Supplies a Bitmap through its single getBitmap method.
 */
package com.netease.am.image;

import android.graphics.Bitmap;

public interface BitmapGetter {
    Bitmap getBitmap();
}
