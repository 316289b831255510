package com.netease.urs.android.accountmanager.widgets.spb;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The spinner of the title bar and of LoadingButton: a circular progress bar, drawn by the given
 * drawable when one is handed in.
 */
public class CircularProgressView extends ProgressBar {

    public CircularProgressView(Context context) {
        super(context);
    }

    public CircularProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularProgressView(Context context, Drawable indeterminateDrawable) {
        super(context);
        setIndeterminateDrawable(indeterminateDrawable);
    }
}
