/*
 * Stacks two full-size ImageViews, a current one and a next one, and records the resource id shown
 * in each. Callers can cross-fade or scale between two icons by driving setAlphas and setScales.
 * getCurrentResId reports which image is in front, judged from the current view's visibility,
 * alpha and scale.
 */
package com.netease.urs.android.accountmanager.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.netease.urs.android.accountmanager.R;

public class ImageMenuSwitcher extends FrameLayout {

    private ImageView currentView;
    private ImageView nextView;

    private int currentResId;
    private int nextResId;

    public ImageMenuSwitcher(Context context) {
        this(context, null);
    }

    private void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflates the same layout twice; child 0 becomes the current view and child 1 the next.
        // The match-parent params passed to addView replace the inflated ones, so both views fill
        // the frame.
        for (int i = 0; i < 2; i++) {
            View v = inflater.inflate(R.layout.img_menu, this, false);
            ViewGroup.LayoutParams lp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            addView(v, lp);
        }
        currentView = (ImageView) getChildAt(0);
        nextView = (ImageView) getChildAt(1);
    }

    public void setScales(float scale1, float scale2) {
        getCurrentView().setScaleX(scale1);
        getCurrentView().setScaleY(scale1);

        getNextView().setScaleX(scale2);
        getNextView().setScaleY(scale2);
    }

    public int getCurrentResId() {
        View cur = getCurrentView();

        // The current image counts as shown only if it is visible, at alpha exactly 1 and at scale
        // 1 or more on both axes; mid-fade at alpha 0.6 this returns nextResId.
        if (cur.getVisibility() != VISIBLE
                || cur.getAlpha() != 1
                || cur.getScaleX() < 1
                || cur.getScaleY() < 1) {
            return nextResId;
        } else {
            return currentResId;
        }
    }

    public ImageView getCurrentView() {
        return currentView;
    }

    public ImageView getNextView() {
        return nextView;
    }

    /**
     * Changes only the current view; the recorded next id is left as it was.
     */
    public void setImageResource(int imageResId) {
        currentResId = imageResId;
        getCurrentView().setImageResource(imageResId);
    }

    public void setNextImageResource(int imageResId) {
        nextResId = imageResId;
        getNextView().setImageResource(imageResId);
    }

    public ImageMenuSwitcher(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageMenuSwitcher(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Every constructor chains to this one, so the two child views always exist before any
        // setter runs.
        initViews(context);
    }

    public void setImageResources(int resId1, int resId2) {
        this.currentResId = resId1;
        this.nextResId = resId2;
        getCurrentView().setImageResource(resId1);
        getNextView().setImageResource(resId2);
    }

    public void setAlphas(float alpha1, float alpha2) {
        getCurrentView().setAlpha(alpha1);
        getNextView().setAlpha(alpha2);
    }
}
