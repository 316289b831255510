/*
 * Every constructor ends in the three-argument one, which applies the asset named by the font_fa
 * string with caching on. That font replaces any font the parent applied from XML attributes.
 */
package ray.toolkit.pocketx.widgets;

import android.content.Context;
import android.util.AttributeSet;

import ray.toolkit.pocketx.R;

public class FATextView extends FontTextView {

	public FATextView(Context context) {
		this(context, null, 0);
	}

	public FATextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FATextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setFont(getResources().getString(R.string.font_fa), true);
	}
}
