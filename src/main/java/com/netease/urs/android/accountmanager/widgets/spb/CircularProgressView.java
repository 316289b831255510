package com.netease.urs.android.accountmanager.widgets.spb;

import android.content.Context;
import android.util.AttributeSet;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

/**
 * A circular indeterminate progress view (the smoothprogressbar library's CircularProgressBar),
 * optionally with a spinner made by CircularProgressDrawable.Builder.
 */
public class CircularProgressView extends CircularProgressBar {

    public CircularProgressView(Context context) {
        super(context);
    }

    public CircularProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularProgressView(Context context, CircularProgressDrawable drawable) {
        super(context);
        setIndeterminateDrawable(drawable);
    }
}
