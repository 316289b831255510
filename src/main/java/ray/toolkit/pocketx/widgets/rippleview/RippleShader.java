/*
 * Draws a touch ripple for a host view: a press starts a circle at the touch point that grows
 * linearly for 1500 ms, and release or cancel swells it to full size while fading it out over 200
 * ms. The host calls drawRipple from onDraw and passes touch events to onTouch. ObjectAnimator
 * drives the radius and alpha setters, each of which invalidates the host so it redraws. When the
 * fade ends the shader decides whether the gesture was a click and calls the host's performClick
 * itself.
 */
package ray.toolkit.pocketx.widgets.rippleview;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.LinearInterpolator;

import ray.toolkit.pocketx.library.AnimatorListener;

/**
 * 水波纹
 *
 * 子类只需要在onDraw() 中调用 mRippleShader.drawRipple(canvas)
 * 和在onTouchEvent() 调用 mRippleShader.onTouch(this, event);
 * 并接收 mRippleShader 即可实现 水波纹效果
 */
public class RippleShader implements View.OnTouchListener {
    /**
     * 点击后水波纹扩散的时间(毫秒)
     */
    static final int DOWN_ANIM_DURATION = 1500;

    /**
     * 离开时,水波纹消失的时间(毫秒)
     */
    static final int DONE_ANIM_DURATION = 200;

    private View mView;
    /**
     * Time the last fade ended; it starts at 0, so the first release is never held back.
     */
    private long mClickTime;

    private float mStartX, mStartY;
    private float mEndX, mEndY;

    /**
     * 触摸手指抬起动作
     */
    private int mEndAction;


    /**
     * 计算本次触摸点击是否是 P(点击事件) 还是 (拖动事件)
     * if 滑动的距离 < mTouchSlop ,  then 就是点击事件
     * later, 用于 mEndAction == ACTION_UP 后继续操作
     */
    private int mTouchSlop;

    private int mInitAlpha = 155;

    /*-------------------- Property Wave Value --------------- */

    private int mAlpha;

    /**
     * mRippleRadius is the size a ripple grows to; mCurrentRadius is what drawRipple paints, where
     * 0 means nothing is drawn.
     */
    private float mRippleRadius;
    private float mCurrentRadius;

    /*----------------------- Paint --------------*/

    private Paint mPaint = new Paint();

    /**
     * Holds whichever animation is active, growing or fading, so the next touch phase can cancel
     * it.
     */
    ObjectAnimator mEffectAnimator,mEffectSet;


    public RippleShader(View view) {
        this(view, null);
    }

    public RippleShader(View view, AttributeSet attrs) {

        mPaint.setColor(Color.WHITE);
        mPaint.setAlpha(mInitAlpha);
        mPaint.setAntiAlias(true);

        mView = view;

        ViewConfiguration configuration = ViewConfiguration.get(view.getContext());
        mTouchSlop = configuration.getScaledTouchSlop();
        if (attrs != null)
            applyAttrs(attrs);


    }


    /**
     * Counts the gesture as a click only if it ended with ACTION_UP and the finger moved less than
     * the touch slop; moving 3 px across and 4 down gives delta 5.
     */
    private void performClick() {
        if (mEndAction == MotionEvent.ACTION_UP) {

            int dx = (int) Math.abs(mEndX - mStartX);
            int dy = (int) Math.abs(mEndY - mStartY);

            int delta = (int) Math.sqrt(dx * dx + dy * dy);

            if (delta < mTouchSlop) {
                // This is a click, not a drag
                mView.performClick();
            }
        }
    }


    public static RippleShader instance(View view, AttributeSet attrs) {
        return new RippleShader(view, attrs);
    }


    public static RippleShader instance(View view) {
        return new RippleShader(view, null);
    }

    public void applyAttrs(AttributeSet attrs) {

    }

    public void drawRipple(Canvas canvas) {
        if (mCurrentRadius != 0)
            canvas.drawCircle(mStartX, mStartY, mCurrentRadius, mPaint);
    }


    /*
   * 水波纹扩散动画(点击时触发)

   * @param event 按下事件(提供点击坐标)
   *
   **/
    public void onTouchDown(MotionEvent event) {
        // Cancelling an animator also ends it, so a fade still running has its end listener run
        // here before the new ripple starts.
        if (mEffectAnimator != null && mEffectAnimator.isRunning())
            mEffectAnimator.cancel();

        mStartX = event.getX();
        mStartY = event.getY();

        int width = mView.getMeasuredWidth();
        int height = mView.getMeasuredHeight();

        // The target is the largest distance from the touch point to a single edge; on a 200x100
        // view touched at (50, 30) that is max(150, 50, 70, 30) = 150.
        mRippleRadius = Math.max(Math.max(width - mStartX, mStartX), Math.max(height - mStartY, mStartY));

        // Opacity is reset on the paint directly, since an earlier fade may have lowered it.
        mPaint.setAlpha(mInitAlpha);

        // ObjectAnimator finds setRadius from this property name, so the setter must keep that
        // name.
        mEffectAnimator = ObjectAnimator.ofFloat(this, "Radius",
                0, mRippleRadius);

        mEffectAnimator.setDuration(DOWN_ANIM_DURATION);
        mEffectAnimator.setInterpolator(new LinearInterpolator());
        mEffectAnimator.start();
    }


    /***
     * 移除水波纹动画(离开时触发)
     *
     * @param event 抬起或取消事件(提供离开坐标与动作)
     */
    public void onTouchDone(MotionEvent event) {
        mEndX = event.getX();
        mEndY = event.getY();

        mEndAction = event.getAction();

        // Stops the growing ripple so the fade starts from its current radius.
        if (mEffectAnimator != null && mEffectAnimator.isRunning())
            mEffectAnimator.cancel();


        /** we do use alpha for setProperty...*/

        mEffectAnimator = ObjectAnimator.ofPropertyValuesHolder(this, PropertyValuesHolder.ofFloat("radius", getRadius(), mRippleRadius), PropertyValuesHolder.ofInt("alpha", mInitAlpha, 0));


        mEffectAnimator.setDuration(DONE_ANIM_DURATION);
        mEffectAnimator.setInterpolator(new LinearInterpolator());
        mEffectAnimator.addListener(new AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // A click less than 200 ms after the previous fade ended is dropped; the timestamp
                // is updated either way, and radius 0 hides the ripple.
                if (System.currentTimeMillis() - mClickTime >= DONE_ANIM_DURATION)
                    performClick();
                mClickTime = System.currentTimeMillis();
                setRadius(0);
            }
        });
        mEffectAnimator.start();

    }


    /**
     * property animation... do use alpha.
     *
     * @param alpha
     */
    public void setAlpha(int alpha) {
        mAlpha = alpha;
        mPaint.setAlpha(mAlpha);
        mView.invalidate();
    }

    public int getAlpha() {
        return mAlpha;
    }

    public void setRadius(float radius) {
        mCurrentRadius = radius;
        mView.invalidate();
    }

    public float getRadius() {
        return mCurrentRadius;
    }


    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Masking strips the pointer index bits; moves and other actions are ignored, but true is
        // still returned so the host keeps getting the rest of the gesture.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                onTouchDone(event);
                break;

        }
        return true;
    }

    void print(Object o) {
        System.out.println("#RippleView:" + o);
    }


}
