/*
 * A button-like container that stacks a centered label over a centered indeterminate spinner and
 * swaps between them while work runs. init reads the LoadingButton attributes, builds the label
 * first and then the spinner, whose default size depends on the label's text size, and finally
 * applies android:enabled. showProgress disables the button and swaps the label for the spinner,
 * and hideProgress reverses that. As a Progress, onProgress shows the spinner, while onDone hides
 * it only when the ProgressController accepts the result. As a DialogButton, it returns itself as
 * its view.
 */
package com.netease.urs.android.accountmanager.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.netease.am.expose.Progress;
import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.tools.ProgressController;
import com.netease.urs.android.accountmanager.widgets.spb.CircularProgressDrawable;
import com.netease.urs.android.accountmanager.widgets.spb.CircularProgressView;
import com.rey.material.widget.FrameLayout;

import ray.toolkit.pocketx.tool.Androids;
import ray.toolkit.pocketx.widgets.dialog.DialogButton;

public class LoadingButton extends FrameLayout implements DialogButton, Progress {

    private TextView textView;
    private CircularProgressView progressView;
    private int size;

    public LoadingButton(Context context) {
        this(context, null);
    }

    public LoadingButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {

        TypedArray typedArray = null;
        // Without attributes there is no TypedArray, and both init helpers fall back to plain
        // defaults.
        if (attrs != null) {
            typedArray = context.obtainStyledAttributes(attrs, R.styleable.LoadingButton, defStyleAttr, 0);
        }
        this.initTextView(context, typedArray);
        this.initProgressView(context, typedArray);
        // android:enabled is read directly from the attribute set. If it is absent, or there are
        // no attributes at all, the button starts enabled.
        boolean enabled = attrs == null
                || attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res/android", "enabled", true);
        this.setEnabled(enabled);

        if (typedArray != null) {
            typedArray.recycle();
        }
    }

    private void initTextView(Context context, TypedArray a) {
        textView = new TextView(context);
        if (a != null) {
            // A value of -1 marks a missing text size, so only a size of zero or more is applied,
            // in pixels.
            float textSize = a.getDimension(5, -1);
            ColorStateList textColorStateList = a.getColorStateList(4);
            // A color state list from attribute 4 lets the label follow its enabled state. Without
            // one, a single color is used, defaulting to the label's current paint color.
            if (textColorStateList != null) {
                textView.setTextColor(textColorStateList);
            } else {
                int color = a.getColor(4, textView.getPaint().getColor());
                textView.setTextColor(color);
            }

            String text = a.getString(3);
            textView.setText(text);

            if (textSize >= 0) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }
        }

        android.widget.FrameLayout.LayoutParams tvLp = new android.widget.FrameLayout.LayoutParams(
                android.widget.FrameLayout.LayoutParams.WRAP_CONTENT,
                android.widget.FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER);

        this.addView(textView, tvLp);
    }

    private void initProgressView(Context context, TypedArray a) {
        // This reads the label's text size, which is why init must create the label before the
        // spinner.
        int defaultSize = (int) textView.getTextSize();
        if (a == null) {
            // 不用xml中的配置，就使用默认的
            progressView = new CircularProgressView(context);
        }
        else {
            int size = a.getDimensionPixelSize(2, 0);
            // A zero or missing size attribute falls back to the label's text size plus 10px, so a
            // 42px text gives a 52px square spinner.
            if (size == 0) {
                size = (int) textView.getPaint().getTextSize() + 10;
            }
            defaultSize = size;
            int strokeColor = a.getColor(1, Color.WHITE);
            // The stroke width defaults to 2dp converted to pixels. The speeds and sweep angles
            // come from resources, and the speed strings must parse as floats or Float.parseFloat
            // throws.
            float strokeWidth = a.getDimension(0, Androids.convertDpToPixel(getContext(), 2));

            Resources res = getResources();
            float sweepSpeed = Float.parseFloat(res.getString(R.string.cpb_default_sweep_speed));
            float rotationSpeed = Float.parseFloat(res.getString(R.string.cpb_default_rotation_speed));
            int minSweepAngle = res.getInteger(R.integer.cpb_default_min_sweep_angle);
            int maxSweepAngle = res.getInteger(R.integer.cpb_default_max_sweep_angle);

            CircularProgressDrawable indeterminateDrawable = new CircularProgressDrawable.Builder(context)
                    .sweepSpeed(sweepSpeed)
                    .rotationSpeed(rotationSpeed)
                    .strokeWidth(strokeWidth)
                    .minSweepAngle(minSweepAngle)
                    .maxSweepAngle(maxSweepAngle)
                    .color(strokeColor)
                    .build();
            progressView = new CircularProgressView(context, indeterminateDrawable);
        }

        progressView.setIndeterminate(true);
        // INVISIBLE keeps the spinner in the layout, so switching to it does not shift anything.
        progressView.setVisibility(View.INVISIBLE);
        android.widget.FrameLayout.LayoutParams lp = new android.widget.FrameLayout.LayoutParams(
                defaultSize,
                defaultSize,
                Gravity.CENTER);

        this.addView(progressView, lp);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When the button is not clickable, each touch is refused before it reaches the button or
        // its children and is reported as unhandled.
        if (this.isClickable()) {
            return super.dispatchTouchEvent(ev);
        }

        return false;
    }

    public void showProgress() {
        setEnabled(false);
        setProgressVisible(true);
    }

    public void hideProgress() {
        setEnabled(true);
        setProgressVisible(false);
    }

    public void setProgressVisible(boolean progress) {
        progressView.setVisibility(progress ? View.VISIBLE : View.INVISIBLE);
        textView.setVisibility(progress ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void setText(CharSequence text) {
        textView.setText(text);
    }
    @Override
    public void setText(int textId) {
        textView.setText(textId);
    }

    private ProgressController progressController = new ProgressController();

    static final int STATE_NORMAL = 1;
    static final int STATE_PROGRESS = 2;

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        textView.setEnabled(enabled);
    }

    public LoadingButton setProgress(int mode) {
        this.progressController.setMode(mode);
        return this;
    }

    @Override
    public View view() {
        return this;
    }

    @Override
    public void onDone(boolean success) {
        // Whether a finished operation brings the label back is decided by the controller,
        // configured through setProgress.
        final boolean hide = progressController.accept(success);
        if (hide) {
            hideProgress();
        }
    }

    @Override
    public void onProgress() {
        showProgress();
    }
}
