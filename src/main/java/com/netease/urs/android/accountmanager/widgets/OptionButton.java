/*
 * Draws a material Button on a transparent background, with a 1dp line in the divider color along
 * its top edge and another along its bottom edge.
 */
package com.netease.urs.android.accountmanager.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.netease.urs.android.accountmanager.R;
import com.rey.material.widget.Button;

import ray.toolkit.pocketx.tool.Androids;

/**
 * Button with thin line dividers on top and bottom.
 */
public class OptionButton extends Button {
    private Paint dividerPaint = new Paint();
    private int dividerWidth;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int w = getMeasuredWidth(), h = getMeasuredHeight();
        canvas.drawLine(0, 0, w, 0, dividerPaint);
        // The stroke is centred on its y value, so the top line at 0 is half clipped. The bottom
        // line is raised by a full stroke width, for example 3px on a density-3 screen, so that it
        // is fully drawn.
        canvas.drawLine(0, h - dividerWidth, w, h - dividerWidth, dividerPaint);
    }

    public OptionButton(Context context) {
        this(context, null);
    }

    public OptionButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OptionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // One dp in pixels. It is used both as the stroke width and as the inset of the bottom
        // line.
        dividerWidth = Androids.convertDpToPixel(context, 1);
        dividerPaint.setColor(getResources().getColor(R.color.divider));
        dividerPaint.setStrokeWidth(dividerWidth);
        setBackgroundColor(Color.TRANSPARENT);
    }

}
