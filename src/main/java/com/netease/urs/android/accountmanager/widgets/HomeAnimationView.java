/*
 * Draws a square animated badge around one child icon, in phases chosen by mState: two staggered
 * rings that pulse while idle, a rotating bitmap while checking, and a fade that settles into a
 * filled circle outline. setState records the new state at once but defers the matching animator
 * switch to the next pre-draw pass. onMeasure forces the view square and passes the derived radius
 * to the SurroundCheck and DoneAnimator helpers. Each helper drives its own float fraction through
 * an ObjectAnimator, and each setFraction invalidates the view so onDraw repaints from the shared
 * paints and mState. Attaching restarts the idle or checking loop; detaching cancels the ripple
 * and checking animators.
 */
package com.netease.urs.android.accountmanager.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.support.annotation.Keep;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.netease.urs.android.accountmanager.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页动画
 */
@Keep
public class HomeAnimationView extends FrameLayout {

    private static final int CIRCLE_COLOR = Color.WHITE;

    private static final boolean DRAW_DONE_RING = false;

    /**
     * Both paints start fully opaque; each ring then rewrites its own alpha on every frame.
     */
    private static final int FROM_ALPHE = 255;
    /**
     * 检查中动画时长
     */
    static final int CHECKING_ANIM_DURATION = 3000;
    /**
     * Length in milliseconds of the single fade from checking to done that DoneAnimator plays.
     */
    static final int DISAPPEAR_ANIM_DURATION = 1000;

    /**
     * Period in milliseconds of one ring's expand-and-fade cycle; the second ring is delayed by
     * half of it, so the two pulses alternate.
     */
    static final int RIPPLE_DURATION = 4000;
    private static final int TO_ALPHE = 0;
    private ImageView mIconView;
    private Paint mCirclePaint;
    /**
     * 空闲时波纹的最大扩散间距
     */
    private int mRippleMargin;
    /**
     * Stroke width in pixels for both paints, also subtracted from half the height in onMeasure so
     * the outer stroke stays inside the bounds.
     */
    private int mRippleStrokeWidth = 3;
    /**
     * 检查动画
     */
    private SurroundCheck mSurrondAnimator;
    /**
     * Holds two rings, with start delays of 0 and RIPPLE_DURATION / 2.
     */
    private List<RippleAnimator> mRippleAnimators = new ArrayList<>();

    private Paint mRipplePaint;
    /**
     * Current phase, read by onDraw and by each helper's draw. It is null until setState or
     * SurroundCheck.start assigns it, and DoneAnimator's listener also moves it to STOPPING and
     * DONE.
     */
    private State mState;
    /**
     * Inner radius that ripples grow from. It equals the outer radius minus mRippleMargin, so a
     * ring that has fully expanded just reaches the outer radius.
     */
    private float mRippleStartRadius;
    private DoneAnimator mDoneAnimator;

    public HomeAnimationView(Context context) {
        this(context, null);
    }

    public HomeAnimationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mRippleAnimators.add(new RippleAnimator(0));
        mRippleAnimators.add(new RippleAnimator(RIPPLE_DURATION / 2));

        mRipplePaint = new Paint();
        mRipplePaint.setAntiAlias(true);
        mRipplePaint.setAlpha(FROM_ALPHE);
        mRipplePaint.setStrokeWidth(mRippleStrokeWidth);
        mRipplePaint.setColor(CIRCLE_COLOR);
        mRipplePaint.setStyle(Paint.Style.STROKE);

        // Copies the stroke style, colour and width of the ripple paint. DoneAnimator reuses this
        // paint for the done circle and rewrites its alpha on each frame.
        mCirclePaint = new Paint(mRipplePaint);
        mCirclePaint.setAlpha(FROM_ALPHE);

        // A FrameLayout is created with drawing turned off, so without this call onDraw would
        // never run and none of the rings or bitmaps would appear.
        setWillNotDraw(false);

        // The top padding from XML is reused as the ripple spread distance. It must be read before
        // the next line clears all padding, which keeps the icon child from being inset.
        mRippleMargin = getPaddingTop();
        mSurrondAnimator = new SurroundCheck(context);
        mDoneAnimator = new DoneAnimator();
        setPadding(0, 0, 0, 0);
    }

    /**
     * 画圆
     *
     * @param x
     * @param y
     * @param canvas
     */
    private void drawCircle(Canvas canvas, float x, float y) {
        canvas.drawCircle(x, y, mSurrondAnimator.bitmapSize, mCirclePaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getMeasuredHeight();
        int width = getMeasuredWidth();

        // After onMeasure the view is square, so half the height and half the width give the same
        // centre.
        float x = height / 2f;
        float y = width / 2f;
        switch (mState) {
            case IDLE:
                for (RippleAnimator ripper : mRippleAnimators) {
                    ripper.draw(canvas, x, y);
                }
                break;
            case CHECKING:
                mSurrondAnimator.draw(canvas, x, y);
                break;
            // All three end phases share DoneAnimator; it forces fraction to 1 only in DONE and
            // otherwise draws the current fade progress.
            case DONE:
            case STOPPING:
            case STOP:
                mDoneAnimator.draw(canvas, x, y);
                break;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The first XML child is taken as the icon. onMeasure dereferences it, so the layout must
        // supply an ImageView as child 0.
        mIconView = (ImageView) getChildAt(0);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A null state, before any setState call, starts nothing.
        if (mState == State.IDLE) {
            startRipple();
        } else if (mState == State.CHECKING) {
            mSurrondAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopRipple();
        mSurrondAnimator.stop();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = getMeasuredHeight();
        // Uses the height for both sides, making the view square whatever width the parent
        // offered.
        setMeasuredDimension(height, height);
        // Example: a height of 200 with stroke 3 gives radius 97; with mRippleMargin 20, the
        // ripples start at 77.
        float radius = height / 2f - mRippleStrokeWidth;
        mRippleStartRadius = radius - mRippleMargin;
        mSurrondAnimator.onMeasured(radius);

        mDoneAnimator.onMeasure(radius);

        // Halving, truncating and doubling yields an even icon width of about the ripple start
        // radius; 77 gives (int) 38.5 = 38, so the width is 76.
        int diameter = (int) (mRippleStartRadius / 2) * 2;
        ViewGroup.LayoutParams params = mIconView.getLayoutParams();
        params.width = diameter;
        params.height = LayoutParams.WRAP_CONTENT;
        // The icon gets the fixed width with a wrapped height and is measured again against the
        // parent's own specs, after the square size has been set.
        measureChildWithMargins(mIconView, widthMeasureSpec, 0, heightMeasureSpec, 0);
    }

    public void setState(final State state) {

        // The listener removes itself first, so the switch runs only once, on the next pre-draw.
        // mState is still assigned right away below, so that draw already uses the new phase. Only
        // IDLE, CHECKING and STOP change animators; STOPPING and DONE only set the state.
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                getViewTreeObserver().removeOnPreDrawListener(this);
                switch (state) {
                    case IDLE:
                        mSurrondAnimator.stop();
                        startRipple();
                        break;
                    case CHECKING:
                        // Cancels the done fade and the ripples, then starts the infinite checking
                        // rotation.
                        mSurrondAnimator.takeover();
                        break;
                    case STOP:
                        // Plays the fade if the checking loop is running, or jumps straight to
                        // DONE if it is not.
                        mDoneAnimator.takeover();
                        break;
                }
                return true;
            }
        });

        mState = state;
        invalidate();
    }

    public void startRipple() {
        for (RippleAnimator ripple : mRippleAnimators) {
            ripple.start();
        }
    }

    public void stopRipple() {
        for (RippleAnimator ripple : mRippleAnimators) {
            ripple.stop();
        }
    }

    public enum State {
        IDLE, CHECKING, STOP, STOPPING, DONE
    }

    @Keep
    private class DoneAnimator {
        private ObjectAnimator animator;
        public float fraction;
        private float doneRingRadius;

        public DoneAnimator() {
        }

        public void draw(Canvas canvas, float x, float y) {
            if (mState == State.DONE) {
                fraction = 1;
            }

            // The circle's alpha ramps from 0 to 180 as the fraction rises; a fraction of 0.5
            // gives 90.
            mCirclePaint.setAlpha((int) (180 * fraction));
            canvas.drawCircle(x, y, mSurrondAnimator.bitmapSize, mCirclePaint);

            // Passes the same fraction to the checking bitmap. SurroundCheck.draw paints only in
            // CHECKING or STOPPING, so the bitmap fades during STOPPING and is absent in DONE and
            // STOP.
            mSurrondAnimator.drawDisappearing(canvas, x, y, fraction);
        }

        public float getFraction() {
            return fraction;
        }

        public void onMeasure(float radius) {
            this.doneRingRadius = radius - getResources().getDimensionPixelSize(R.dimen.checking_ring_margin);
        }

        public void setFraction(float fraction) {
            this.fraction = fraction;
            invalidate();
        }

        public void start() {
            animator = ObjectAnimator.ofFloat(this, "fraction", 0, 1)//
                    .setDuration(DISAPPEAR_ANIM_DURATION);
            animator.setInterpolator(new LinearInterpolator());
            // onAnimationStart moves the state to STOPPING and onAnimationEnd to DONE. Removing
            // the listeners on cancel stops this listener from getting further callbacks for the
            // cancelled run.
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    animation.removeAllListeners();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    animation.removeAllListeners();
                    // 成功则保持状态
                    mState = State.DONE;
                    animator = null;
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    mState = State.STOPPING;
                }
            });
            animator.start();
        }

        public void stop() {
            if (animator != null && animator.isRunning()) {
                animator.cancel();
            }
        }

        public void takeover() {
            // Without a running check there is nothing to fade, so the final frame is shown at
            // once, with fraction 1 and state DONE.
            if(mSurrondAnimator.isRunning()) {
                mSurrondAnimator.stop();
                start();
            } else{
                fraction = 1;
                mState = State.DONE;
                invalidate();
            }
        }
    }

    /**
     * 环绕式的转圈动画
     */
    @Keep
    private class SurroundCheck {
        private Paint paint;
        private Bitmap bitmap;
        /**
         * Radius of the scaled ring drawn in the bitmap; DoneAnimator also uses it as the radius
         * of the done circle.
         */
        private float bitmapSize;
        private float scale;
        /**
         * Distance in source pixels from the bitmap's centre to the middle of its ring stroke
         * along the middle row; scale maps it onto bitmapSize.
         */
        private float availableBitmapRaidus;
        private float currDegree;
        private ObjectAnimator animator;
        private float fraction;
        private Matrix matrix;
        private int margin;

        public SurroundCheck(Context context) {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setAlpha(0);
            paint.setColor(CIRCLE_COLOR);

            matrix = new Matrix();

            margin = context.getResources().getDimensionPixelSize(R.dimen.checking_bitmap_margin);
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pic_checking0);
            int blankPixel = getBitmapBlankPixel(bitmap);
            int aw = bitmap.getWidth();
            // Example: a bitmap 100 wide whose ring stroke begins 10 pixels in and is 6 wide gives
            // blankPixel 13 and a radius of 50 - 13 = 37.
            availableBitmapRaidus = aw / 2f - blankPixel;
        }

        // 沿中间一行统计：左侧空白像素数 + 第一段非空白像素数的一半
        private int getBitmapBlankPixel(Bitmap bitmap) {
            int left = 0;
            int w = 0;
            boolean enableW = false;
            // A pixel value of 0 is fully transparent; the scan stops at the first transparent
            // pixel after the first opaque run. If the whole row is transparent, the result is the
            // full width.
            int m = (int) (bitmap.getHeight() / 2f);
            for (int i = 0, length = bitmap.getWidth(); i < length; i++) {
                int pixel = bitmap.getPixel(i, m);
                if (enableW && pixel == 0) {
                    break;
                }
                if (pixel != 0) {
                    enableW = true;
                }
                if (enableW) {
                    w++;
                } else {
                    left++;
                }
            }

            return left + w / 2;
        }

        public void draw(Canvas canvas, float cx, float cy) {
            if (mState == State.CHECKING || mState == State.STOPPING) {
                // Centres the scaled bitmap; for a view 200 wide, a bitmap 100 wide and scale 1.5,
                // the offset is (200 - 150) / 2 = 25.
                float offset = (getMeasuredWidth() - bitmap.getWidth() * scale) / 2f;
                matrix.reset();
                matrix.setScale(scale, scale);
                matrix.postTranslate(offset, offset);

                // While checking, each animation cycle turns the bitmap one full circle. While
                // stopping, it keeps the last checking angle, turns up to 120 more degrees, and
                // fades from alpha 255 to 0.
                switch (mState) {
                    case CHECKING:
                        paint.setAlpha(255);
                        currDegree = fraction * 360;
                        matrix.postRotate(currDegree, cx, cy);
                        break;
                    case STOPPING:
                        paint.setAlpha((int) (255 * (1 - fraction)));
                        matrix.postRotate(currDegree + fraction * 120, cx, cy);
                        break;
                }
                canvas.drawBitmap(bitmap, matrix, paint);
            }
        }

        public void drawDisappearing(Canvas canvas, float x, float y, float fraction) {
            // Overwrites the checking fraction, so STOPPING draws with DoneAnimator's progress
            // instead.
            this.fraction = fraction;
            draw(canvas, x, y);
        }

        public float getFraction() {
            return fraction;
        }

        public boolean isRunning() {
            return animator != null && animator.isRunning();
        }

        public void onMeasured(float radius) {
            bitmapSize = radius - margin;
            // Example: a bitmapSize of 74 with an available radius of 37 gives scale 2.
            scale = bitmapSize / availableBitmapRaidus;
        }

        public void setFraction(float fraction) {
            this.fraction = fraction;
            invalidate();
        }

        /**
         * Calling start while the loop is running does nothing. It sets CHECKING itself, so
         * onAttachedToWindow can resume the loop without going through setState.
         */
        public void start() {
            if (animator != null && animator.isRunning()) {
                return;
            }
            mState = State.CHECKING;
            paint.setAlpha(255);
            animator = ObjectAnimator.ofFloat(this, "fraction", 0, 1)//
                    .setDuration(CHECKING_ANIM_DURATION);
            animator.setRepeatCount(ObjectAnimator.INFINITE);
            animator.setRepeatMode(ObjectAnimator.RESTART);
            animator.setInterpolator(new LinearInterpolator());
            animator.start();
        }

        public void stop() {
            if (animator != null) {
                animator.cancel();
                animator = null;
            }
        }

        public void takeover() {
            // Clears the other phases' animators before the rotation starts, so only the checking
            // animation drives redraws.
            mDoneAnimator.stop();
            stopRipple();
            start();
        }
    }

    @Keep
    private class RippleAnimator {
        private ObjectAnimator animator;
        private float fraction;
        private int delay;

        public RippleAnimator(int delay) {
            this.delay = delay;
        }

        public void draw(Canvas canvas, float x, float y) {
            // Alpha rises and falls in a triangle: a fraction of 0.25 or 0.75 gives alphaF 0.5, so
            // alpha is 127. The radius grows from mRippleStartRadius by up to mRippleMargin.
            float alphaF = fraction <= 0.5 ? fraction * 2 : (1 - fraction) * 2;
            float radius = fraction * mRippleMargin + mRippleStartRadius;
            mRipplePaint.setAlpha((int) (alphaF * 255));
            canvas.drawCircle(x, y, radius, mRipplePaint);
        }

        public float getFraction() {
            return fraction;
        }

        public void setFraction(float fraction) {
            this.fraction = fraction;
            invalidate();
        }

        public void start() {
            if (animator != null && animator.isRunning()) {
                // A running animator is cancelled and replaced, so restarting resets the ring's
                // phase and its initial delay.
                animator.cancel();
            }

            animator = ObjectAnimator.ofFloat(this, "fraction", 0, 1);
            animator.setDuration(RIPPLE_DURATION);
            // The start delay applies only before the first cycle; repeats follow back to back, so
            // the two rings stay half a period apart.
            animator.setStartDelay(delay);
            animator.setRepeatCount(ObjectAnimator.INFINITE);
            animator.setRepeatMode(ObjectAnimator.RESTART);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.start();
        }

        public void stop() {
            if (animator != null) {
                animator.cancel();
                animator = null;
            }
        }
    }

}
