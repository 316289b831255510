/*
 * Draws a LinearLayout with optional 1dp divider lines along its top and bottom edges. The edges
 * are chosen by a bit mask that can be set from the OptionLinearLayout styleable attribute. By
 * default both lines are drawn. The lines are painted in onDraw after the layout's own drawing,
 * and an existing background is kept.
 */
package com.netease.urs.android.accountmanager.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.netease.urs.android.accountmanager.R;
import com.rey.material.widget.LinearLayout;

import ray.toolkit.pocketx.tool.Androids;
import ray.toolkit.pocketx.tool.Toolkits;

/**
 * LinearLayout with one or more line dividers on different edges.
 */
public class OptionLinearLayout extends LinearLayout {
    /**
     * Bit flags for the edges. DIVIDER_TOP is 1 and DIVIDER_BOTTOM is 2, so the default mask of 3
     * enables both.
     */
    static final int DIVIDER_TOP = 1, DIVIDER_BOTTOM = 1 << 1;
    private Paint dividerPaint = new Paint();
    private int dividerWidth;

    private int dividerFlags = DIVIDER_TOP | DIVIDER_BOTTOM;

    public OptionLinearLayout(Context context) {
        this(context, null);
    }

    public OptionLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OptionLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.OptionLinearLayout);
        if (a != null) {
            // The first attribute of the styleable is read as an int mask. When it is absent, the
            // top-and-bottom default stays in place.
            dividerFlags = a.getInt(0, dividerFlags);
            a.recycle();
        }

        dividerWidth = Androids.convertDpToPixel(context, 1);

        dividerPaint.setColor(getResources().getColor(R.color.divider));
        dividerPaint.setStrokeWidth(dividerWidth);
        // A transparent background is applied only when no background was supplied, so a
        // background set in XML is kept.
        if (getBackground() == null)
            setBackgroundColor(Color.TRANSPARENT);

        // ViewGroups skip onDraw by default, and the divider lines are drawn only from onDraw.
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int w = getMeasuredWidth(), h = getMeasuredHeight();
        // Each edge's line is drawn only when its bit is in dividerFlags. For example, a mask of 2
        // draws just the bottom line, inset by one stroke width so it stays inside the view.
        if (Toolkits.hasBit(dividerFlags, DIVIDER_TOP))
            canvas.drawLine(0, 0, w, 0, dividerPaint);
        if (Toolkits.hasBit(dividerFlags, DIVIDER_BOTTOM))
            canvas.drawLine(0, h - dividerWidth, w, h - dividerWidth, dividerPaint);
    }

}
