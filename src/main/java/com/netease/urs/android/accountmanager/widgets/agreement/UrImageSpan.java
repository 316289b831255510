/*
 * Image span that draws its drawable vertically centred within the line and reports the drawable's
 * bounds width as its advance. Any exception is swallowed, so drawing is skipped and the width
 * falls back to 20 pixels.
 */
package com.netease.urs.android.accountmanager.widgets.agreement;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class UrImageSpan extends ImageSpan {

    public UrImageSpan(Context context, Bitmap b, int verticalAlignment) {
        super(context, b, verticalAlignment);
    }

    public UrImageSpan(Context context, Bitmap b) {
        super(context, b);
    }

    public UrImageSpan(Drawable d) {
        super(d);
    }

    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        try {
            Drawable b = getDrawable();
            canvas.save();
            // The drawable is centred between top and bottom. With top 0, bottom 60 and a drawable
            // 40 high, transY is (60 - 0 - 40) / 2 + 0 = 10.
            int transY = (bottom - top - b.getBounds().bottom) / 2 + top;
            canvas.translate(x, transY);
            b.draw(canvas);
            canvas.restore();
        } catch (Exception e) {
        }
    }

    /**
     * fm is never changed, so the line height comes from the text's own font metrics.
     */
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        int wr = 20;
        try {
            Drawable d = getDrawable();
            Rect rect = d.getBounds();
            wr = rect.width();
        } catch (Exception e) {
        }
        return wr;
    }
}
