/*
 * A button-like frame that stacks a centered label over a centered progress spinner and swaps
 * between them. Construction first reads optional styled attributes into the label. It then sizes
 * the spinner from the label's text and adds it, and last applies the android enabled flag. As a
 * Progress receiver, onProgress shows the spinner and disables the button. onDone brings the label
 * back only when the ProgressController accepts the result, and setProgressToken sets that
 * controller's mode.
 */
package com.netease.urs.android.accountmanager.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Animatable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.netease.am.expose.Progress;
import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.tools.ProgressController;
import com.rey.material.widget.FrameLayout;
import com.rey.material.widget.ProgressView;

import ray.toolkit.pocketx.widgets.dialog.DialogButton;

public class ProgressButton extends FrameLayout implements DialogButton ,Progress{
    private TextView textView;
    private ProgressView progressView;
    /**
     * Decides in onDone whether a given result ends the progress state.
     */
    private ProgressController progressController=new ProgressController();
    public ProgressButton(Context context) {
        this(context, null);
    }

    public ProgressButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray a=null;
        if(attrs!=null){
            // Styled attributes are read only when XML attributes exist; with a null array both
            // helpers fall back to defaults.
            a = context.obtainStyledAttributes(attrs, R.styleable.ProgressButton, defStyleAttr, 0);
        }
        // The label must exist first, because initProgressView reads its text size and the
        // overridden setEnabled calls into it.
        initTextView(context, a);
        initProgressView(context, a);
        // Reads android:enabled straight from the raw attributes and defaults to true, so a button
        // built in code starts enabled.
        setEnabled(attrs==null||attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res/android","enabled",true));
        if(a!=null) {
            a.recycle();
        }
    }



    private void initProgressView(Context context, TypedArray a) {
        int pv=R.layout.pb_progressview;
        if(a!=null){
            // The styled attribute at index 3 may replace the default spinner layout.
            pv=a.getResourceId(3,pv);
        }
        // Inflated with this as parent so layout params can be resolved, but not attached, so it
        // can be added below with its own square params.
        progressView= (ProgressView)LayoutInflater.from(getContext()).inflate(pv,this,false);
        int childSize=(int)textView.getTextSize();
        if(a!=null){
            // With attributes, index 2 gives the spinner size in pixels. If that is absent or
            // zero, the size becomes text size plus 10, so 42px text gives a 52x52 spinner.
            // Without attributes the size is the text size itself.
            childSize=a.getDimensionPixelSize(2,0);
            if(childSize==0){
                childSize=(int)textView.getPaint().getTextSize()+10;
            }
        }
        FrameLayout.LayoutParams lp=new LayoutParams(childSize, childSize, Gravity.CENTER);
        addView(progressView, lp);
    }

    private void initTextView(Context context, TypedArray a) {
        textView=new TextView(context);
        if(a!=null) {
            float tSize = a.getDimension(6, -1);
            ColorStateList colorStateList = a.getColorStateList(5);
            // A color state list is preferred so the label can follow the enabled state; otherwise
            // a plain color is used, falling back to the paint's current color.
            if(colorStateList!=null) {
                textView.setTextColor(colorStateList);
            }else{
                int color = a.getColor(5, textView.getPaint().getColor());
                textView.setTextColor(color);
            }

            String text = a.getString(4);

            textView.setText(text);
            if (tSize >= 0) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, tSize);
            }
        }
        LayoutParams lp=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        addView(textView, lp);
    }

    private boolean isAnimating(){
        if(progressView!=null&&progressView.getBackground() instanceof Animatable){
            return ((Animatable)progressView.getBackground()).isRunning();
        }
        return false;
    }

    @Override
    public View view() {
        return this;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        textView.setEnabled(enabled);
    }

    @Override
    public void setText(CharSequence charSequence) {
        textView.setText(charSequence);
    }

    @Override
    public void setText(int res) {
        textView.setText(res);
    }

    /**
     * Uses INVISIBLE rather than GONE, so the hidden child still takes layout space and the button
     * keeps its size while toggling.
     */
    public void setProgressVisible(boolean show){
        if(show){
           progressView.start();
            setEnabled(false);
        }else{
            progressView.stop();
            setEnabled(true);
        }
        progressView.setVisibility(show ? VISIBLE : INVISIBLE);
        textView.setVisibility(show?INVISIBLE:VISIBLE);
    }

    @Override
    public void onProgress() {
        setProgressVisible(true);
    }

    @Override
    public void onDone(boolean success) {
        if(progressController.accept(success)){
            setProgressVisible(false);
        }
    }

    /**
     * 指定在哪些类型的Token中有效
     */
    public ProgressButton setProgressToken(int methodToken){
        progressController.setMode(methodToken);
        return this;
    }

}
