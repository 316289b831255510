/*
 * A FrameLayout that paints an inner shadow on top of its children. The shadow is configured from
 * attributes and the InnerShadow style, and its edges can be changed through setShadowRect.
 */
package com.netease.urs.android.accountmanager.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.netease.urs.android.accountmanager.R;

public class ShadowFrameLayout extends FrameLayout implements ShadowLayout {
    private InnerShadowDraw shadowDraw;
    public ShadowFrameLayout(Context context) {
        this(context, null);
    }

    public ShadowFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShadowFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Clears the will-not-draw flag that layouts set by default, so drawing passes reach this
        // view.
        setWillNotDraw(false);
        shadowDraw=new InnerShadowDraw(context,attrs,R.style.InnerShadow);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after super so the shadow sits above the children, sized to the canvas rather than
        // to the view.
        shadowDraw.drawShadow(canvas,canvas.getWidth(),canvas.getHeight());
    }

    @Override
    public void setShadowRect(Rect rect){
        shadowDraw.setEdges(rect);
    }
}
