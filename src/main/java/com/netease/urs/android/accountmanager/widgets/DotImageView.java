/*
 * Image view that can paint a small filled dot with a white 1 dp outline on top of its image. The
 * constructor reads size, color and mode from styled attributes and installs a DotLocationFinder
 * for the mode. Whenever the dot is visible, onDraw asks that finder for the dot's center. CIRCLE
 * places the dot on the 45-degree point of a circle spanning the view width. RECTANGLE scans the
 * bitmap's middle column and row for their first opaque run and caches the scaled result until the
 * drawable or view size changes.
 */
package com.netease.urs.android.accountmanager.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;

import com.netease.urs.android.accountmanager.R;
import com.rey.material.util.ThemeUtil;
import com.rey.material.widget.ImageView;

/**
 * 封装可显示小红点的 {@link android.widget.ImageView}
 *
 */
public class DotImageView extends ImageView {

    /**
     * 默认的小点颜色
     */
    private static final int DEFAULT_DOT_COLOR = Color.RED;

    /**
     * Chosen by setMode; while it is null, drawDot draws nothing.
     */
    private DotLocationFinder dotLocationFinder;
    /**
     * Starts false, so no dot is drawn until setDotVisible(true).
     */
    private boolean dotVisible;
    private Mode mode = Mode.CIRCLE;
    /**
     * This 4 dp default is converted in the constructor, then replaced by the styled attribute
     * when one is set.
     */
    private int dotSize = 4;
    /**
     * The fill paint draws the dot color; the stroke paint below draws the white outline over the
     * same circle.
     */
    private Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DotImageView(Context context) {
        this(context, null);
    }

    public DotImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DotImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dotPaint.setColor(DEFAULT_DOT_COLOR);
        dotPaint.setStyle(Paint.Style.FILL);
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStyle(Paint.Style.STROKE);

        // Converting the default to pixels before reading attributes makes the attribute fallback
        // at index 1 already a pixel value, like the value it replaces.
        dotSize = ThemeUtil.dpToPx(context, dotSize);
        strokePaint.setStrokeWidth(ThemeUtil.dpToPx(context, 1));
        // Attribute indices used below: 0 is the dot color, 1 the size, 2 the mode.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DotImageView);
        if (a != null) {
            dotSize = a.getDimensionPixelOffset(1, dotSize);
            dotPaint.setColor(a.getColor(0, DEFAULT_DOT_COLOR));
            // Mode values 1 and 2 select CIRCLE and RECTANGLE; any other value keeps the CIRCLE
            // default.
            int m = a.getInt(2, 1);
            switch (m) {
                case 1:
                    mode = Mode.CIRCLE;
                    break;
                case 2:
                    mode = Mode.RECTANGLE;
                    break;
            }
            a.recycle();
        }
        // setMode builds the finder for the chosen mode, so this call is what makes drawing
        // possible after construction.
        setMode(mode);
    }

    /**
     * 小红点的定位模式
     */
    public enum Mode {
        /**
         * 按图片非透明区域定位
         */
        RECTANGLE,
        /**
         * 按圆形图片的 45 度位置定位
         */
        CIRCLE
    }

    private static class CircleModeDotLocationFinder implements DotLocationFinder {

        /**
         * Reused for every call, so the returned point is overwritten by the next locate.
         */
        Point dotPoint = new Point();

        @NonNull
        @Override
        public Point locate(DotImageView mov, Canvas canvas) {
            // 设置起点在 45 度，半径为 imageview width 的一半
            // 计算起点坐标 (x = r+r*cos(45度)， y = r-r*sin(45度))
            float radius = mov.getWidth() / 2f;
            // r·cos45° equals sqrt(r²/2); for a 100 px wide view r is 50, the offset is about
            // 35.36, and the dot lands at (85, 14) after truncation.
            float offset = (float) Math.sqrt(radius * radius / 2);
            dotPoint.x = (int) (radius + offset);
            dotPoint.y = (int) (radius - offset);
            return dotPoint;
        }
    }

    /**
     * Caches the offset per drawable instance and view size, so pixels are scanned only when the
     * drawable or the view size changes.
     */
    private static class RectangeModeDotLocationFinder implements DotLocationFinder {

        /**
         * Size the offset was last scaled for; setting it to -1 forces a rescan on the next
         * update.
         */
        int cachedWidth;
        int cachedHeight;
        /**
         * 保存上一个被偏移的 Drawable 对象，当 Drawable 改变的时候，重新计算偏移量
         */
        Drawable cachedDrawable;
        /**
         * Holds the scaled offset found by computeDotOffset; dotResult is the reused return value
         * of locate.
         */
        Point dotOffset = new Point();
        Point dotResult = new Point();

        private int getHorizontalPadding(View mov) {
            return mov.getPaddingLeft() + mov.getPaddingRight();
        }

        /**
         * Only BitmapDrawable images are scanned; for any other drawable the offset from the last
         * scan stays, which is (0, 0) if none ran.
         */
        void updateDotOffset(DotImageView mov) {
            Drawable drawable = mov.getDrawable();
            int width = mov.getWidth();
            int height = mov.getHeight();
            if (drawable instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                if (cachedDrawable != drawable) {
                    cachedDrawable = drawable;
                    // A new drawable invalidates the cached size, so the size check below rescans
                    // it even when the view size is unchanged.
                    cachedWidth = -1;
                }
                // ImageView 尺寸发生了修改，重新计算偏移位置
                if (cachedWidth != width || cachedHeight != height) {
                    computeDotOffset(bitmap);
                    // Bitmap pixel offsets are scaled to the content area, which assumes the
                    // bitmap is stretched over it: a 200 px bitmap in a 120 px view with 10 px
                    // side padding gives a scale of 0.5, so an offset of 150 becomes 75.
                    float xScale = (width - getHorizontalPadding(mov)) / (float) bitmap.getWidth();
                    float yScale = (height - getVerticalPadding(mov)) / (float) bitmap.getHeight();
                    dotOffset.x = (int) (dotOffset.x * xScale);
                    dotOffset.y = (int) (dotOffset.y * yScale);
                    cachedWidth = width;
                    cachedHeight = height;
                }
            }
        }

        private int getVerticalPadding(View mov) {
            return mov.getPaddingTop() + mov.getPaddingBottom();
        }

        // 计算偏移量：中线上第一段非透明像素的中点
        void computeDotOffset(Bitmap bitmap) {
            int x, y;
            int height = bitmap.getHeight();
            int width = bitmap.getWidth();
            int color;
            boolean hasAlpha = false;
            int t = 0, s = 0;
            // The first pass walks down the middle column; only pixels exactly equal to
            // Color.TRANSPARENT count as empty.
            x = width / 2;
            for (y = 0; y < height; y++) {
                color = bitmap.getPixel(x, y);
                if (!hasAlpha && color != Color.TRANSPARENT) {
                    t = y;
                    hasAlpha = true;
                }
                if (hasAlpha) {
                    // The counter also takes in the first empty pixel after the run before the
                    // break, so an opaque run at rows 10–29 gives t = 10, s = 21 and a y offset of
                    // 20.
                    s++;
                }
                if (color == Color.TRANSPARENT && hasAlpha) {
                    dotOffset.y = t + s / 2;
                    break;
                }
            }
            // A run that reaches the bottom edge still gets its midpoint; if the column has no
            // opaque pixel at all, the previous y offset stays.
            if (hasAlpha && y == height) {
                dotOffset.y = t + s / 2;
            }
            // The second pass repeats the scan along the middle row to get the x offset, measured
            // from the left edge.
            hasAlpha = false;
            s = 0;
            y = height / 2;
            for (x = 0; x < width; x++) {
                color = bitmap.getPixel(x, y);
                if (!hasAlpha && color != Color.TRANSPARENT) {
                    t = x;
                    hasAlpha = true;
                }
                if (hasAlpha) {
                    s++;
                }
                if (color == Color.TRANSPARENT && hasAlpha) {
                    dotOffset.x = t + s / 2;
                    break;
                }
            }
            if (hasAlpha && x == width) {
                dotOffset.x = t + s / 2;
            }
        }

        @NonNull
        @Override
        public Point locate(DotImageView mov, Canvas canvas) {
            updateDotOffset(mov);
            // x is the width minus right padding minus the offset, so with width 120, right
            // padding 10 and offset 75 the dot is at x 35; y is the offset below the top padding.
            dotResult.x = mov.getWidth() - mov.getPaddingRight() - dotOffset.x;
            dotResult.y = dotOffset.y + mov.getPaddingTop();
            return dotResult;
        }
    }

    interface DotLocationFinder {
        /**
         * 定位小红点位置
         * param mov 宿主 ImageView
         *
         * @return 返回小红点的中心点坐标
         */
        @NonNull
        Point locate(DotImageView mov, Canvas canvas);
    }

    /**
     * dotSize is used as the radius, so the dot's diameter is twice the set size; the outline is
     * drawn after the fill so it stays on top.
     */
    private void drawDot(Canvas canvas) {
        if (dotLocationFinder != null) {
            float radius = dotSize;
            Point dotPoint = dotLocationFinder.locate(this, canvas);
            canvas.drawCircle(dotPoint.x, dotPoint.y, radius, dotPaint);
            canvas.drawCircle(dotPoint.x, dotPoint.y, radius, strokePaint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The dot is drawn after the image, so it always paints over it.
        if (dotVisible) {
            drawDot(canvas);
        }
    }

    /**
     * 设置小红点大小
     *
     * @param sizeDp
     */
    public void setDotSize(int sizeDp) {
        // Takes dp and stores pixels, the same unit the constructor ends with.
        this.dotSize = ThemeUtil.dpToPx(getContext(), sizeDp);
        invalidate();
    }

    /**
     * 设置小红点是否可见，不会影响图片
     *
     * @param visible
     */
    public void setDotVisible(boolean visible) {
        this.dotVisible = visible;
        invalidate();
    }

    /**
     * 设置显示模式，需要使用者根据实际情况不同的显示模式作出显示
     * 具体取决于使用的 {@link DotLocationFinder}
     *
     * @param mode
     */
    public void setMode(Mode mode) {
        // Each call builds a new finder, so switching modes drops any offset the rectangle finder
        // had cached.
        this.mode = mode;
        switch (mode) {
            case CIRCLE:
                this.dotLocationFinder = new CircleModeDotLocationFinder();
                break;
            case RECTANGLE:
                this.dotLocationFinder = new RectangeModeDotLocationFinder();
                break;
        }
        invalidate();
    }
}
