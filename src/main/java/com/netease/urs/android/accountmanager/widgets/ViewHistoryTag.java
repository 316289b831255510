/*
 * Draws a timeline marker beside a history entry: a filled circle centred vertically on the
 * parent's child at index 1, with optional lines above and below it. lineFlags selects which lines
 * are drawn. The radius is reset to half the measured width on every measure, so the circle spans
 * the view's width.
 */
package com.netease.urs.android.accountmanager.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import ray.toolkit.pocketx.tool.Toolkits;

public class ViewHistoryTag extends View {
    /**
     * These are bit flags and can be combined, as in the constructors' default of both lines.
     */
    public static final int LINE_ABOVE = 1;
    public static final int LINE_BELOW = 2;
    private int position;
    private float radius = 10.0f;
    /**
     * Space left between the circle's edge and each line's end.
     */
    private float gap = 4.0f;
    private int lineFlags;
    private Paint linePaint = new Paint(), circlePaint = new Paint();
    private View historyItem;

    public ViewHistoryTag(Context context) {
        super(context);
        linePaint.setColor(0xFFCECECF);
        linePaint.setStrokeWidth(2);
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setColor(Color.RED);
        circlePaint.setAntiAlias(true);
        lineFlags = LINE_ABOVE | LINE_BELOW;
    }

    public ViewHistoryTag(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(0xFFCECECF);
        linePaint.setStrokeWidth(2);
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setColor(Color.RED);
        circlePaint.setAntiAlias(true);
        lineFlags = LINE_ABOVE | LINE_BELOW;
    }

    public ViewHistoryTag(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        linePaint.setColor(0xFFCECECF);
        linePaint.setStrokeWidth(2);
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setColor(Color.RED);
        circlePaint.setAntiAlias(true);
        lineFlags = LINE_ABOVE | LINE_BELOW;
    }

    /**
     * Assumes the parent is a ViewGroup whose child at index 1 is the entry. The result is cached
     * after the first lookup, so a later reordering of children is not picked up. With fewer than
     * two children it is null, and nothing is drawn.
     */
    private View getLayoutHistoryItem() {
        if (historyItem == null) {
            historyItem = ((ViewGroup) getParent()).getChildAt(1);
        }
        return historyItem;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setLineFlags(int lineFlags) {
        this.lineFlags = lineFlags;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View itemView = getLayoutHistoryItem();
        if (itemView != null) {
            float cX = getMeasuredWidth() / 2f;
            // The entry's top is relative to the shared parent and is used directly as a y in this
            // view. For example, top 20 and height 60 give cY 50. With radius 10 and gap 4, the
            // upper line ends at 36 and the lower one starts at 64.
            float cY = itemView.getTop() + itemView.getMeasuredHeight() / 2f;
            if (Toolkits.hasBit(lineFlags, LINE_ABOVE)) {
                canvas.drawLine(cX, 0, cX, cY - radius - gap, linePaint);
            }
            canvas.drawCircle(cX, cY, radius, circlePaint);
            if (Toolkits.hasBit(lineFlags, LINE_BELOW)) {
                canvas.drawLine(cX, cY + radius + gap, cX, getMeasuredHeight(), linePaint);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The 10f default radius applies only until the first measure pass.
        radius = getMeasuredWidth() / 2f;
    }

    /**
     * Redraws immediately, so the new colour shows without waiting for another layout.
     */
    public void setCircleColor(int color) {
        circlePaint.setColor(color);
        invalidate();
    }
}
