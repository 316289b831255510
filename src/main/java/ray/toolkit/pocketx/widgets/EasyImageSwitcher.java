/*
 * Builds an ImageSwitcher whose child ImageViews are inflated from a layout resource named in XML
 * attributes. The attribute constructor installs a ViewFactory that inflates that layout and gives
 * each view full-size frame params. The gravity in those params comes from a position attribute
 * mapped through CENTER, LEFT or RIGHT. getCurrentView narrows the switcher's current child to
 * ImageView.
 */
package ray.toolkit.pocketx.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;

import ray.toolkit.pocketx.R;

public class EasyImageSwitcher extends ImageSwitcher
{
    /**
     * Values of the position attribute; makeView treats any other value like CENTER.
     */
    public static final int CENTER = 0;
    public static final int LEFT = 1;
    public static final int RIGHT = 2;

    public EasyImageSwitcher(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.EasyImageSwitcher);
        if (typedArray != null)
        {
            // A zero id means the attribute is unset, and then no factory is installed here.
            final int ivResId = typedArray.getResourceId(R.styleable.EasyImageSwitcher_eis_imageView, 0);
            if (ivResId != 0)
            {
                setFactory(new ViewFactory()
                {
                    public View makeView()
                    {
                        ImageView iv = (ImageView) LayoutInflater.from(getContext()).inflate(ivResId, EasyImageSwitcher.this, false);
                        // ViewSwitcher.setFactory calls makeView at once for both children, so
                        // this read happens before the recycle below.
                        final int position = typedArray.getInt(R.styleable.EasyImageSwitcher_eis_position, CENTER);
                        int gravity = android.view.Gravity.CENTER;
                        switch (position)
                        {
                            case LEFT:
                                // For example, position 1 gives CENTER_VERTICAL|LEFT and position
                                // 2 gives CENTER_VERTICAL|RIGHT.
                                gravity = android.view.Gravity.CENTER_VERTICAL|android.view.Gravity.LEFT;
                                break;
                            case RIGHT:
                                gravity = android.view.Gravity.CENTER_VERTICAL|android.view.Gravity.RIGHT;
                                break;
                        }
                        // -1 is MATCH_PARENT, so each image view fills the switcher in both
                        // directions.
                        iv.setLayoutParams(new FrameLayout.LayoutParams(-1, -1, gravity));
                        return iv;
                    }
                });
            }
            typedArray.recycle();
        }
    }

    /**
     * Without attributes no factory is set, so children must be added another way.
     */
    public EasyImageSwitcher(Context context)
    {
        super(context);
    }
    
    @Override
    public ImageView getCurrentView()
    {
        // The cast holds only while every child is an ImageView.
        return (ImageView) super.getCurrentView();
    }
}
