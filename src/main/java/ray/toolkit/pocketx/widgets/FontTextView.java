/*
 * Text view that loads a Typeface from the app's assets by file name, either from the font XML
 * attribute or through setFont. Loaded typefaces are shared across instances through a static map
 * keyed by that name. Caching is on by default and can be turned off per view with font_cache or
 * per call with the flag.
 */
package ray.toolkit.pocketx.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.HashMap;

import ray.toolkit.pocketx.R;

public class FontTextView extends TextView {
	/**
	 * Shared by all instances and never cleared. A font loaded with caching off is read from
	 * assets again on its next use, unless some other call has cached it.
	 */
	private static HashMap<String, Typeface> sTypefaceCache = new HashMap<String, Typeface>();

	public FontTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init(attrs);
	}

	public FontTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Does not call init, so a view built this way gets no font until setFont is called.
	 */
	public FontTextView(Context context) {
		super(context);
	}

	private void init(AttributeSet attrs) {
		if (attrs != null) {
			TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.FontTextView);
			String fontName = a.getString(R.styleable.FontTextView_font);
			if (fontName != null) {
				boolean cache = a.getBoolean(R.styleable.FontTextView_font_cache, true);

				Typeface typeface = sTypefaceCache.get(fontName);
				if (typeface == null) {
					typeface = Typeface.createFromAsset(getResources().getAssets(),
							fontName);
					if (typeface != null && cache) {
						sTypefaceCache.put(fontName, typeface);
					}
				}
				if (typeface != null) {
					setTypeface(typeface);
				}
			}
			// Recycled whether or not a font attribute was present.
			a.recycle();
		}
	}

	public void setFont(String fontName, boolean fontCache) {
		Typeface typeface = sTypefaceCache.get(fontName);
		if (typeface == null) {
			typeface = Typeface.createFromAsset(getResources().getAssets(),
					fontName);
			if (typeface != null && fontCache) {
				sTypefaceCache.put(fontName, typeface);
			}
		}
		if (typeface != null) {
			setTypeface(typeface);
		}
	}
}
