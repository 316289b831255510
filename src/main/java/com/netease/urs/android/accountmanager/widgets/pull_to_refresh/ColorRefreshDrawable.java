/*
 * A refresh drawable that fills the whole canvas with one fixed color on each draw. Pull distance,
 * offset, start and stop change nothing, and isRunning always reports false, so nothing ever
 * animates.
 */
package com.netease.urs.android.accountmanager.widgets.pull_to_refresh;

import android.content.Context;
import android.graphics.Canvas;

public class ColorRefreshDrawable
    extends BaseRefreshDrawable {
    /**
     * Kept alongside the copy passed to the superclass constructor.
     */
    private PullToRefreshView pullToRefreshView;

    public ColorRefreshDrawable(Context context, PullToRefreshView pullToRefreshView) {
        super(context, pullToRefreshView);
        this.pullToRefreshView = pullToRefreshView;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawColor(0xff998877);
    }

    @Override
    public void setPullDistance(float downDistance, boolean overPulled) {

    }

    @Override
    public void setOffset(int offset) {
    }

    @Override
    public boolean isRunning() {
        return false;
    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }

}
