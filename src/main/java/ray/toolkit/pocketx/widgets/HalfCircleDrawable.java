/*
 * A Drawable that draws a pill-end shape: a half circle at one end and a rectangle across the rest
 * of its width. The shape is outlined by a border mBoundSize pixels wide. Each part is drawn
 * twice, first in mBoundPaint at full size and then in mPaint inset by the border width, so the
 * border shows as a ring around the fill. setReverse moves the round end from left to right.
 * onBoundsChange keeps the copy of the bounds that draw reads.
 */
package ray.toolkit.pocketx.widgets;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class HalfCircleDrawable extends Drawable
{
    /**
     * Border thickness in pixels, subtracted from the inner circle's radius and from the inner
     * rectangle's edges.
     */
    int mBoundSize;
    
    boolean mReverse;
    Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    /**
     * Copies mPaint's anti-alias and dither flags; each paint gets its own color in the
     * constructor.
     */
    Paint mBoundPaint = new Paint(mPaint);
    
    private Rect mBounds = new Rect();
    
    public HalfCircleDrawable(int argb, int boundColor, int boundSize)
    {
        mPaint.setColor(argb);
        mBoundPaint.setColor(boundColor);
        mBoundSize = boundSize;
    }
    
    @Override
    public void draw(Canvas canvas)
    {
        // The radius is half the height, so the round end spans the full height; for example,
        // bounds of 100x40 give radius 20.
        float gcf = mBounds.height() / 2f;
        final int width = mBounds.width(), height = mBounds.height();
        final int bound = mBoundSize;
        if (mReverse)
        {
            // The circle's centre sits one radius in from the right edge, x = 80 for 100x40, and
            // the rectangle runs from the left edge up to it.
            float circleCenterX = width - gcf;
            canvas.drawRect(0, 0, circleCenterX, height, mBoundPaint);
            canvas.drawCircle(circleCenterX, gcf, gcf, mBoundPaint);
            canvas.drawRect(bound, bound, circleCenterX, height - bound, mPaint);
            canvas.drawCircle(circleCenterX, gcf, gcf - bound, mPaint);
        }
        else
        {
            // The circle's centre is at (radius, radius), and the rectangle runs from that centre
            // to the right edge.
            canvas.drawCircle(gcf, gcf, gcf, mBoundPaint);
            canvas.drawRect(gcf, 0, mBounds.width(), mBounds.height(), mBoundPaint);
            {
                canvas.drawCircle(gcf, gcf, gcf - bound, mPaint);
                canvas.drawRect(gcf, bound, width - bound, height - bound, mPaint);
            }
        }
}
    
    @Override
    protected void onBoundsChange(Rect bounds)
    {
        super.onBoundsChange(bounds);
        mBounds.set(bounds);
    }
    
    @Override
    protected boolean onStateChange(int[] state)
    {
        System.out.println("=========");
        for( int i :state){
            System.out.print(i + " ");
        }
        System.out.println("=========");
        return super.onStateChange(state);
    }

    @Override
    public void setAlpha(int alpha)
    {
        // Only the fill paint takes the alpha; the border paint keeps its own.
        mPaint.setAlpha(alpha);
    }

    /**
     * Changes only the fill color and redraws; returns this so calls can be chained.
     */
    public HalfCircleDrawable setColor(int argb)
    {
        mPaint.setColor(argb);
        invalidateSelf();
        return this;
    }

    @Override
    public void setColorFilter(ColorFilter filter)
    {
        mPaint.setColorFilter(filter);
    }
    
    public HalfCircleDrawable setReverse(boolean reverse)
    {
        mReverse = reverse;
        return this;
    }
    
    @Override
    public int getOpacity()
    {
        // Reported as translucent because the curved end leaves transparent corners.
        return PixelFormat.TRANSLUCENT;
    }
}
