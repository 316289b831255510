/*
 * A ScrollView that paints an inner shadow over its content and keeps it fixed to the visible area
 * while the content scrolls; setShadowRect adjusts its edges.
 */
package com.netease.urs.android.accountmanager.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.netease.urs.android.accountmanager.R;

public class ShadowScrollView extends ScrollView implements ShadowLayout {
    private InnerShadowDraw shadowDraw;

    public ShadowScrollView(Context context) {
        this(context, null);
    }

    public ShadowScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShadowScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Clears the will-not-draw flag that layouts set by default, so drawing passes reach this
        // view.
        setWillNotDraw(false);
        shadowDraw=new InnerShadowDraw(context,attrs,R.style.InnerShadow);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        canvas.save();
        // The canvas is in scrolled content coordinates, so shifting it by the scroll offset pins
        // the shadow to the viewport. Save and restore keep this shift from leaking into later
        // drawing.
        canvas.translate(getScrollX(), getScrollY());
        shadowDraw.drawShadow(canvas, canvas.getWidth(), canvas.getHeight());
        canvas.restore();
    }

    @Override
    public void setShadowRect(Rect rect) {
        shadowDraw.setEdges(rect);
    }
}
