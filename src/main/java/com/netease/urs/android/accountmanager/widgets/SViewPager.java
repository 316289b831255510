/*
 * A ViewPager that draws an inner shadow over its pages after they are drawn, using
 * InnerShadowDraw configured from the InnerShadow style; setShadowRect passes the edges to it.
 */
package com.netease.urs.android.accountmanager.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.netease.urs.android.accountmanager.R;

public class SViewPager extends ViewPager {
    private InnerShadowDraw shadowDraw;
    public SViewPager(Context context) {
        this(context, null);
    }

    public SViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Clears the will-not-draw flag that view groups set by default, so drawing passes reach
        // this view.
        setWillNotDraw(false);
        shadowDraw=new InnerShadowDraw(context,attrs,R.style.InnerShadow);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The width adds the horizontal scroll offset so the shadow's right edge lines up with the
        // page now in view.
        shadowDraw.drawShadow(canvas,getMeasuredWidth()+getScrollX(),canvas.getHeight());
    }

    public void setShadowRect(Rect rect){
        shadowDraw.setEdges(rect);
    }
}
