/*
 * A TextView whose touches show a ripple: its full constructor builds a RippleShader from the
 * attributes, and drawing and touch events are forwarded to that shader.
 */
package ray.toolkit.pocketx.widgets.rippleview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class RippleTextView extends TextView {
    private RippleShader mRippleShader;

    public RippleTextView(Context context) {
        this(context, (AttributeSet) null);
    }

    public RippleTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RippleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mRippleShader = RippleShader.instance(this, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Text is drawn first so the ripple circle is painted over it.
        super.onDraw(canvas);

        if (mRippleShader != null)
            mRippleShader.drawRipple(canvas);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Because the shader returns true for every event, the TextView's own press and click
        // handling never runs.
        return mRippleShader == null
                ? super.onTouchEvent(event)
                : mRippleShader.onTouch(this, event);
    }
}
