/*
 * Paints a gradient shadow strip inside the top and/or bottom edge of a view, using the Shadow
 * styleable with the InnerShadow style as fallback. The constructor reads the shade colors, the
 * strip thickness and an edge bitmask, then builds one vertical LinearGradient from y=0 to that
 * thickness. drawShadow reuses this single paint for both edges and turns the canvas half a turn
 * to draw the bottom strip.
 */
package com.netease.urs.android.accountmanager.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;

import com.netease.urs.android.accountmanager.R;

public class InnerShadowDraw implements ShadowDraw {

    Paint paint;

    /**
     * Used only as flags: a non-zero top or bottom turns that edge on, and left and right are
     * ignored.
     */
    private Rect edges;

    int shadowSize = 5;

    public InnerShadowDraw(Context context, AttributeSet attrs, int shadowId) {
        super();
        int[] shades = new int[]{0x88000000,0x55000000,0x10000000};


        final TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.Shadow, 0, R.style.InnerShadow);
        int colorId = arr.getResourceId(0, 0);
        if (colorId != 0) {
            // A color-array resource given in attribute 0 replaces the built-in shades, and its
            // length sets how many gradient stops there are.
            shades = context.getResources().getIntArray(colorId);
        }

        // Attribute 2 gives the strip thickness in pixels, truncated to int, so the field's
        // initial 5 is replaced here.
        shadowSize = (int) arr.getDimension(2, 6);


        int shadowEdge = arr.getInt(1, 0);
        // bit 1 enables the top edge, bit 2 the bottom edge
        edges = new Rect(0, shadowEdge & 1, 0, shadowEdge & 2);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(false);

        float[] positions = computePositions(shades);
        LinearGradient shader = new LinearGradient(0, 0, 0, shadowSize, shades, positions, Shader.TileMode.CLAMP);

        paint.setShader(shader);

        paint.setAntiAlias(false);
        arr.recycle();
    }

    /**
     * Spreads the stops evenly from 0 by adding 1/(n-1) each step, so three shades give 0, 0.5 and
     * 1.0. A null array yields a single stop at 1.0.
     */
    private float[] computePositions(int[] shades) {
        if (shades == null) {
            return new float[]{1.0F};
        }
        float[] p = new float[shades.length];
        float x = 1.0F / (p.length - 1);
        float m = 0;
        for (int i = 0; i < p.length; i ++) {
            p[i] = m;
            m += x;
            if (i == p.length - 1) {
                m = 1.0F;
            }
        }
        return p;
    }

    public void setEdges(Rect edges) {
        if (edges == null) {
            // A null Rect switches all shadow drawing off. Otherwise a copy is kept, so later
            // changes to the caller's Rect have no effect.
            this.edges = null;
        }
        else {
            this.edges = new Rect(edges);
        }
    }

    @Override
    public void drawShadow(Canvas canvas, int width, int height) {
        if (edges == null) {
            return ;
        }

        if (edges.top != 0) {
            canvas.drawRect(0, 0, width, shadowSize, paint);
        }
        if (edges.bottom != 0) {
            canvas.save();
            // Rotating 180° about the view center moves the top strip to the bottom and flips the
            // gradient, so its first color again sits on the outer edge.
            canvas.rotate(180.0F, width / 2.0F, height / 2.0F);
            canvas.drawRect(0, 0, width, shadowSize, paint);
            canvas.restore();
        }

    }


    @Override
    public void setShadowSize(float size) {
        this.shadowSize = (int) size;
    }
}
