/*
 * Shows a dialog inside a fragment's root view instead of in a separate window. A full-size
 * FrameLayout with the style's background colour is added over the fragment and holds the content
 * view. show and dismiss attach and detach that container, and they play the style's animations
 * while the fragment is visible. show registers the dialog with the FragmentDialogManager, and
 * finishDismiss notifies the dismiss listener and unregisters it. Size and animations come from a
 * DialogStyle read from a style resource, and several setters write into the content size or
 * animation fields. onBackPressed and taps on the surrounding container dismiss only while the
 * dialog is cancelable.
 */
package com.netease.urs.android.accountmanager.widgets.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.widgets.dialog.declare.IDialog;

import ray.toolkit.pocketx.library.AnimationListenerAdapter;
import ray.toolkit.pocketx.tool.ColorTransition;

public class FragmentDialog implements IDialog {

    private FragmentDialogManager manager;

    private DialogStyle style;

    private IDialog.onDialogShowListener showListener;
    
    private DialogInterface.OnDismissListener dismissListener;

    private Context context;

    private ViewGroup parentView;

    private FrameLayout container;

    private Animation showAnimation;

    private Animation dismissAnimation;

    /**
     * Content width and height used by setContentView(View); -1 and -2 are MATCH_PARENT and
     * WRAP_CONTENT.
     */
    private int contentWidth = -1;

    private int contentHeight = -2;

    private View contentView;
    
    private boolean cancelable = true;
    
    public FragmentDialog(FragmentDialogManager manager) {
        this(manager, R.style.FragmentDialog);
    }

    public FragmentDialog(FragmentDialogManager manager, int defaultStyleRes) {

        // The fragment's view must exist and be a FrameLayout or RelativeLayout. A null view also
        // fails the instanceof test and throws.
        ViewGroup root = (ViewGroup) manager.getFragment().getView();
        if (!(root instanceof FrameLayout) && !(root instanceof RelativeLayout)) {
            throw new RuntimeException("InViewProgressDialog only support framelayout and relativelayout");
        }

        this.manager = manager;
        this.context = root.getContext();
        this.parentView = root;
        style = new DialogStyle(context, defaultStyleRes);
        container = new FrameLayout(context);
        container.setBackgroundColor(style.backgroundColor);
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                
                if (cancelable) {
                    dismiss();
                }
            }
        });
        // A dimAmount below 1 narrows the content to that fraction of the screen width: 1080
        // pixels at 0.8 gives 864.
        if (style.dimAmount < 1.0f) {
            contentWidth = (int) (getScreenWidth(context) * style.dimAmount);
        }
    }

    @Override
    public void cancel() {
        dismiss();
    }

    @Override
    public void dismiss() {
        // Nothing to do when the dialog is not shown or the manager is no longer alive.
        if (container.getParent() == null || !manager.isAlive()) {
            return;
        }

        // With no dismiss animation, or a hidden fragment, the container is removed at once.
        if (style.dismissAnimationRes == 0 || !isManagerShowing()) {
            finishDismiss();
            return;
        }

        // Stops a running show animation so it cannot clash with the fade-out.
        if (showAnimation != null) {
            showAnimation.cancel();
            showAnimation = null;
        }

        // A dismiss that is already animating is left to finish, so repeated calls do not restart
        // it.
        if (dismissAnimation != null && !dismissAnimation.hasEnded()) {
            return;
        }

        dismissAnimation = AnimationUtils.loadAnimation(context, style.dismissAnimationRes);
        dismissAnimation.setAnimationListener(new AnimationListenerAdapter() {

            @Override
            public void onAnimationEnd(Animation animation) {
                finishDismiss();
                dismissAnimation = null;
            }
        });

        contentView.startAnimation(dismissAnimation);
        // The container fades out over the same duration as the content animation.
        container.animate().alpha(0).setDuration(dismissAnimation.getDuration()).start();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T findViewById(int id) {
        return (T) container.findViewById(id);
    }

    @Override
    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams layoutParams) {
        contentView = view;
        // Clickable content consumes taps, so only taps on the surrounding container dismiss the
        // dialog.
        contentView.setClickable(true);
        container.removeAllViews();
        container.addView(contentView, layoutParams);
    }

    @Override
    public void setOnDissmissListener(DialogInterface.OnDismissListener listener) {
        dismissListener = listener;
    }

    @Override
    public IDialog show() {
        // Showing twice is ignored, as is showing after the manager is no longer alive.
        if (container.getParent() != null || !manager.isAlive()) {
            return this;
        }

        // Cancels any leftover fade and restores full opacity before reattaching.
        container.animate().cancel();
        container.setAlpha(1f);
        parentView.addView(container);

        if (style.showAnimationRes != 0 && isManagerShowing()) {
            // The animation waits for the first pre-draw so the container has been laid out. The
            // listener removes itself so it runs only once.
            container.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                @Override
                public boolean onPreDraw() {
                    container.getViewTreeObserver().removeOnPreDrawListener(this);
                    showAnimation = AnimationUtils.loadAnimation(context, style.showAnimationRes);
                    showAnimation.setAnimationListener(new AnimationListenerAdapter() {

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            showAnimation = null;
                        }
                    });
                    contentView.startAnimation(showAnimation);
                    // The container starts transparent and fades in alongside the content
                    // animation.
                    container.setAlpha(0f);
                    container.animate().alpha(1).setDuration(showAnimation.getDuration()).start();
                    return true;
                }
            });
        }

        // Registers with the manager and notifies the show listener even when no animation runs.
        manager.addDialog(this);
        if (showListener != null) {
            showListener.onShow(this);
        }
        return this;
    }

    @Override
    public void setGravity(int gravity) {

        // Treats the argument as a style resource and overwrites the show and dismiss animations
        // with its first two Window attributes.
        TypedArray array = context.obtainStyledAttributes(null, R.styleable.Window, 0, gravity);
        if (array == null) {
            return;
        }
        
        style.showAnimationRes = array.getResourceId(0, 0);
        style.dismissAnimationRes = array.getResourceId(1, 0);
        array.recycle();

    }

    private int getScreenWidth(Context context) {

        Point point = new Point();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getSize(point);
        return point.x;
    }

    @Override
    public void setTheme(int defStyleRes) {
        // Stores the value as the content width; only later setContentView(View) calls use it.
        contentWidth = defStyleRes;
    }

    private void finishDismiss() {
        // Runs either directly from dismiss or from the dismiss animation's end callback.
        parentView.removeView(container);
        if (dismissListener != null) {
            dismissListener.onDismiss(this);
        }
        manager.removeDialog(this);
    }

    @Override
    public void setContentView(View view) {
        ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(contentWidth, contentHeight, Gravity.CENTER);
        setContentView(view, layoutParams);
    }

    private boolean isManagerShowing() {
        return manager.getFragment() != null && !manager.getFragment().isHidden();
    }

    /**
     * Always reports the back press as handled, even when the dialog is not cancelable.
     */
    boolean onBackPressed() {
        if (cancelable) {
            dismiss();
        }
        return true;
    }

    @Override
    public void setAnimationStyle(int enterAndExitStyleRes) {
        // Stores the value as the content height for later setContentView(View) calls.
        this.contentHeight = enterAndExitStyleRes;
    }

    @Override
    public void addShowListener(IDialog.onDialogShowListener listener) {
        showListener = listener;
    }

    private class DialogStyle {
        /**
         * These defaults apply when the style resource is 0 or no attributes could be read.
         */
        int backgroundColor = 0x44000000;
        float dimAmount = 1.0f;
        int showAnimationRes;
        int dismissAnimationRes;
        int horizontalPadding;
        int verticalPadding;
        
        DialogStyle(Context context, int defaultStyleRes) {
            if (defaultStyleRes == 0) {
                return;
            }
            // Reads the attributes by index in DialogAttrs order. A missing colour or dimAmount
            // keeps its default.
            TypedArray array = context.obtainStyledAttributes(null, R.styleable.DialogAttrs, 0, defaultStyleRes);
            if (array == null) {
                return;
            }
            showAnimationRes = array.getResourceId(0, 0);
            dismissAnimationRes = array.getResourceId(1, 0);
            horizontalPadding = array.getDimensionPixelOffset(2, 0);
            verticalPadding = array.getDimensionPixelOffset(3, 0);
            dimAmount = array.getFloat(4, 1.0f);
            backgroundColor = array.getColor(5, backgroundColor);

            array.recycle();
        }
    }

    private void animateBackground(final boolean in, int duration) {

        int color = style.backgroundColor;
        // Clearing the top byte gives the same colour fully transparent. Fading in therefore goes
        // from transparent to the style colour, and fading out goes the other way.
        int alpha = color & 0x00FFFFFF;

        ColorTransition colorTransition = new ColorTransition(duration);
        int from = in ? alpha : color;
        int to = !in ? alpha : color;
        colorTransition.transit(from, to, new ColorTransition.Colorful() {

            @Override
            public void setColor(int[] colors, float percentage) {
                container.setBackgroundColor(colors[0]);
            }
        });
    }
}
