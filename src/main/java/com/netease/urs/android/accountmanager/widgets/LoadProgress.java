/*
 * Shows a progress overlay inside an existing FrameLayout or RelativeLayout instead of a dialog
 * window. The constructor inflates view_progress to fill the parent. show attaches the overlay and
 * animates it in on its first pre-draw, while dismiss animates it out and detaches it when that
 * animation ends. The dismissAnimation field lets a show that arrives during a running dismiss
 * cancel the pending removal. Through Progress, onProgress shows the overlay and onDone dismisses
 * it whatever the outcome.
 */
package com.netease.urs.android.accountmanager.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.am.expose.Progress;
import com.netease.urs.android.accountmanager.R;

public class LoadProgress implements Progress {

    private boolean cancelable;
    private View progressView;
    private ViewGroup parent;
    private Context context;
    private boolean done;
    private Animation dismissAnimation;

    public LoadProgress(ViewGroup parent, String msg) {

        // Any other parent type throws a RuntimeException before anything is inflated.
        if (parent instanceof FrameLayout || parent instanceof RelativeLayout) {

        }
        else {
            throw new RuntimeException("InViewProgressDialog only support framelayout and relativelayout");
        }
        this.context = parent.getContext();
        this.parent = parent;
        LayoutInflater inflater = LayoutInflater.from(context);
        progressView = inflater.inflate(R.layout.view_progress, parent, false);
        progressView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Setting a click listener makes the overlay clickable, so it takes touches meant for the
        // views beneath it. A tap closes it only after both setCancelable(true) and setDone(true).
        progressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelable && done) {
                    dismiss();
                }
            }
        });
        setMessage(msg);
    }

    @Override
    public void onDone(boolean success) {
        dismiss();
    }

    @Override
    public void onProgress() {
        show();
    }

    public LoadProgress setMessage(String msg) {
        TextView textView = (TextView) (progressView.findViewById(R.id.tv_msg));
        textView.setText(msg);
        return this;
    }

    /**
     * Fades the overlay out and marks it GONE but leaves it attached, so a later show only has to
     * make it visible again.
     */
    public void hide() {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.dialog_out);
        progressView.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    public void show() {
        // The overlay is attached only when it has no parent. The in-animation waits for the first
        // pre-draw, so it starts when the newly added view is about to be drawn. The listener
        // removes itself, so the animation runs only once.
        if (progressView.getParent() == null) {
            parent.addView(progressView);
            progressView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    progressView.getViewTreeObserver().removeOnPreDrawListener(this);
                    Animation animation = AnimationUtils.loadAnimation(context, R.anim.dialog_in);
                    progressView.startAnimation(animation);
                    return true;
                }
            });
        }
        // If a dismiss is still animating, dropping its listener stops its onAnimationEnd from
        // removing the view that is now being shown again.
        if (dismissAnimation != null && progressView.getAnimation() == dismissAnimation) {
            dismissAnimation.setAnimationListener(null);
            progressView.clearAnimation();
        }
        progressView.setVisibility(View.VISIBLE);
    }

    public LoadProgress setDone(boolean done) {
        this.done = done;
        return this;
    }

    public void dismiss() {
        // Dismissing an overlay that has no parent does nothing.
        if (progressView.getParent() != null) {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.dialog_out);
            dismissAnimation = animation;
            progressView.startAnimation(animation);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    parent.removeView(progressView);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    public LoadProgress setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }
}
