/*
 * A thin subclass of the material TabIndicatorView that only forwards each constructor to its
 * parent, adding no behavior, so layouts can refer to it by this type.
 */
package com.netease.urs.android.accountmanager.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.rey.material.widget.TabIndicatorView;

public class STabIndicatorView extends TabIndicatorView {
    public STabIndicatorView(Context context) {
        super(context);
    }

    public STabIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public STabIndicatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
