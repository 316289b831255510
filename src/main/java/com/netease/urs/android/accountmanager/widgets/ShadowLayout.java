/*
 * A contract for layouts whose shadow edges can be set from a rectangle.
 */
package com.netease.urs.android.accountmanager.widgets;

import android.graphics.Rect;

public interface ShadowLayout {
    void setShadowRect(Rect rect);
}
