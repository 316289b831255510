/*
 * A contract for drawing a shadow of a set size inside a given width and height.
 */
package com.netease.urs.android.accountmanager.widgets;

import android.graphics.Canvas;

public interface ShadowDraw {
    void setShadowSize(float size);
    void drawShadow(Canvas canvas,int width,int height);
}
