/*
 * A TextView whose constructors chain to one that creates a RippleShader, which then draws the
 * ripple and takes over all touch handling.
 */
package ray.toolkit.pocketx.widgets.rippleview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class RippleView extends TextView {
    RippleShader mRippleShader;

    public RippleView(Context context) {
        this(context, (AttributeSet) null);
    }

    public RippleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RippleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mRippleShader = RippleShader.instance(this, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The ripple is painted after the text so it appears on top.
        super.onDraw(canvas);

        if (mRippleShader != null)
            mRippleShader.drawRipple(canvas);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The shader consumes each event and fires performClick itself after a short release.
        return mRippleShader == null
                ? super.onTouchEvent(event)
                : mRippleShader.onTouch(this, event);
    }


}
