/*
 * Builds a TextSwitcher whose TextViews are inflated from a layout resource given in XML. Each
 * view is then styled with the color, size, initial text and gravity from the same attributes.
 * Animations passed as resource ids are loaded once and cached in mAnimations for reuse.
 * setFactory clears an existing pair of children before a new factory is installed. setText skips
 * the switch when the current view already shows equal text.
 */
package ray.toolkit.pocketx.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import ray.toolkit.pocketx.R;

public class EasyTextSwitcher extends TextSwitcher
{
    public static final int CENTER = 0;
    public static final int LEFT = 1;
    public static final int RIGHT = 2;

    /**
     * Cache of loaded animations keyed by resource id, shared by in and out animations, so an id
     * used for both maps to one Animation object.
     */
    private SparseArray<Animation> mAnimations;

    public EasyTextSwitcher(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mAnimations = new SparseArray<Animation>();
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.EasyTextSwitcher);
        if (typedArray != null)
        {
            // Zero means no layout was given, leaving the switcher without a factory.
            final int tvResId = typedArray.getResourceId(R.styleable.EasyTextSwitcher_textView, 0);
            if (tvResId != 0)
            {
                setFactory(new ViewFactory()
                {
                    public View makeView()
                    {
                        TextView tv = (TextView) LayoutInflater.from(getContext()).inflate(tvResId, EasyTextSwitcher.this, false);
                        // Unset attributes leave the inflated layout's own styling:
                        // getColorStateList returns null, and the size falls back to -1, which the
                        // check below skips.
                        ColorStateList color = typedArray.getColorStateList(R.styleable.EasyTextSwitcher_textColor);
                        if (color != null) tv.setTextColor(color);
                        float size = typedArray.getDimensionPixelSize(R.styleable.EasyTextSwitcher_textSize, -1);
                        // The value is already converted to pixels by getDimensionPixelSize, so it
                        // is applied in px units; a size of 0 still passes the check.
                        if (0 <= size) tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
                        tv.setText(typedArray.getString(R.styleable.EasyTextSwitcher_text));
                        // Position 0, or any value other than 1 or 2, keeps centered gravity.
                        final int position = typedArray.getInt(R.styleable.EasyTextSwitcher_position, CENTER);
                        int gravity = android.view.Gravity.CENTER;
                        switch (position)
                        {
                            case LEFT:
                                gravity = android.view.Gravity.CENTER_VERTICAL|android.view.Gravity.LEFT;
                                break;
                            case RIGHT:
                                gravity = android.view.Gravity.CENTER_VERTICAL|android.view.Gravity.RIGHT;
                                break;
                        }
                        // -2 is WRAP_CONTENT, so the view is only as large as its text and the
                        // gravity places it inside the frame.
                        tv.setLayoutParams(new FrameLayout.LayoutParams(-2, -2, gravity));
                        return tv;
                    }
                });
            }
            typedArray.recycle();
        }
    }

    public EasyTextSwitcher(Context context)
    {
        super(context);
        mAnimations = new SparseArray<Animation>();
    }

    @Override
    public void setFactory(ViewFactory factory)
    {
        // ViewSwitcher refuses a third child, so an existing pair is removed before
        // super.setFactory adds two new ones.
        if (getChildCount() >= 2)
        {
            removeAllViews();
        }
        super.setFactory(factory);
    }

    public void setInAnimation(int resId)
    {
        // The animation is loaded on the first use of an id, and the cached instance is reused
        // after that.
        Animation ani = mAnimations.get(resId);
        if (ani == null)
        {
            ani = AnimationUtils.loadAnimation(getContext(), resId);
            mAnimations.put(resId, ani);
        }
        super.setInAnimation(ani);
    }

    public void setOutAnimation(int resId)
    {
        Animation ani = mAnimations.get(resId);
        if (ani == null)
        {
            ani = AnimationUtils.loadAnimation(getContext(), resId);
            mAnimations.put(resId, ani);
        }
        super.setOutAnimation(ani);
    }

    @Override
    public void setText(CharSequence text)
    {
        // Returns early when the shown text equals the new text, so no swap or animation runs;
        // this reads the current child, so children must exist before the call.
        if (getCurrentView().getText().equals(text))
        {
            return;
        }
        super.setText(text);
    }

    @Override
    public TextView getCurrentView()
    {
        // The cast holds only while every child is a TextView.
        return (TextView) super.getCurrentView();
    }

    @Override
    public TextView getNextView()
    {
        return (TextView) super.getNextView();
    }
}
