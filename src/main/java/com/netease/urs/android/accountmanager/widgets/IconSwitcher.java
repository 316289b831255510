/*
 * A FrameLayout that only forwards the three standard view constructors and adds no behaviour, so
 * it lays out children exactly as FrameLayout does.
 */
package com.netease.urs.android.accountmanager.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class IconSwitcher extends FrameLayout {

    public IconSwitcher(Context context) {
        super(context);
    }

    public IconSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IconSwitcher(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

}
