/*
 * Accepts two views and two value animators; its constructor and animate method do nothing with
 * them.
 */
package com.netease.urs.android.accountmanager.widgets;

import android.animation.ValueAnimator;
import android.view.View;

public class ViewSwitcher {
    public ViewSwitcher(View fadeIn, View fadeUp) {

    }

    public void animate(ValueAnimator fadeIn, ValueAnimator fadeUp) {
    }
}
