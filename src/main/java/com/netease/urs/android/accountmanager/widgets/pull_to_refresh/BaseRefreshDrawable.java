package com.netease.urs.android.accountmanager.widgets.pull_to_refresh;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

/**
 * A refresh indicator for a PullToRefreshView: told how far the content was pulled and where it
 * sits, and animated while the refresh runs.
 */
public abstract class BaseRefreshDrawable extends Drawable implements Animatable {

    public BaseRefreshDrawable(Context context, PullToRefreshView pullToRefreshView) {
    }

    public abstract void setPullDistance(float downDistance, boolean overPulled);

    public abstract void setOffset(int offset);

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
