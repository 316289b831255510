/*
 * A Button that gets a RippleShader from the three-argument constructor, which the other
 * constructors chain to, and hands drawing and touch events to it.
 */
package ray.toolkit.pocketx.widgets.rippleview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

public class RippleButton extends Button {
    private RippleShader mRippleShader;

    public RippleButton(Context context) {
        this(context, (AttributeSet) null);
    }

    public RippleButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RippleButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mRippleShader = RippleShader.instance(this, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The ripple is painted after the button's own content so the circle lies on top of it.
        super.onDraw(canvas);

        if (mRippleShader != null)
            mRippleShader.drawRipple(canvas);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The shader's onTouch returns true for every event, so clicks come from the shader's own
        // release check.
        return mRippleShader == null
                ? super.onTouchEvent(event)
                : mRippleShader.onTouch(this, event);
    }
}
