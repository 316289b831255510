/*
 * Detects the soft keyboard opening and closing by watching global layout passes of a root view,
 * and notifies registered listeners. Each pass measures how much of the root view's height the
 * visible window frame does not cover. A gap above 100dp counts as the keyboard being shown.
 * keyboardShown remembers the last state, so listeners hear only transitions, not every layout
 * pass.
 */
package com.netease.urs.android.accountmanager.tools;

import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.LinkedList;
import java.util.List;

/**
 * 软键盘监听器
 *
 */
public class SoftKeyboardStateHelper implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Listeners are notified in the order they were added, and null entries are skipped.
     */
    private final List<SoftKeyboardStateListener> listeners = new LinkedList<>();
    private View rootView;
    private int keyboardHeight;
    private boolean keyboardShown;
    private int threshold;

    public SoftKeyboardStateHelper(View rootView) {
        // Starts from the assumption that the keyboard is hidden.
        this(rootView, true);
    }

    public SoftKeyboardStateHelper(View rootView, boolean isHidden) {
        // With a null rootView nothing is registered, so no layout callbacks ever arrive.
        if (rootView == null) {
            Log.i("dota","rootView is null");
            return;
        }
        this.rootView = rootView;
        this.keyboardShown = !isHidden;
        if (rootView != null) {
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }
    }

    private void notifyKeyboardHidden() {
        for (SoftKeyboardStateListener listener : listeners) {
            if (listener != null) {
                listener.onKeyboardHidden();
            }
        }
    }

    public void detach() {
        // Removes the layout listener, after which no further show or hide notifications happen.
        if (rootView != null) {
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }

    public int getKeyboardHeight() {
        return keyboardHeight;
    }

    public boolean isKeyboardShown() {
        return keyboardShown;
    }

    @Override
    public void onGlobalLayout() {
        // r is physical screen rect or canvas dragging area rect(SOFT_INPUT_ADJUST_PAN)
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);

        // heightDiff is the root height minus the visible frame height. For example, a 1920px root
        // with a frame from 0 to 1100 gives 820.
        int screenHeight = rootView.getRootView().getHeight();

        // r.bottom is dynamic value by keyboard
        int heightDiff = screenHeight - (r.bottom - r.top);
        float density = rootView.getResources().getDisplayMetrics().density;
        // The threshold is 100dp in pixels, for example 300 at density 3.0. A gap exactly equal to
        // it changes nothing.
        threshold = (int) (density * 100);

        // Only a hidden-to-shown or shown-to-hidden change notifies, so repeated layouts with the
        // keyboard open stay silent.
        if (!keyboardShown && heightDiff > threshold) {
            keyboardShown = true;
            notifyKeyboardShown(heightDiff);
        } else if (keyboardShown && heightDiff < threshold) {
            keyboardShown = false;
            notifyKeyboardHidden();
        }
    }

    public void removeListener(SoftKeyboardStateListener l) {
        listeners.remove(l);
    }

    public void setKeyboardShown(boolean keyboardShown) {
        // Overrides the remembered state without notifying anyone; the next layout pass compares
        // against this value.
        this.keyboardShown = keyboardShown;
    }

    public void addListener(SoftKeyboardStateListener listener) {
        listeners.add(listener);
    }

    private void notifyKeyboardShown(int keyboardHeight) {
        // getKeyboardHeight returns this last shown height, which is kept even after the keyboard
        // hides.
        this.keyboardHeight = keyboardHeight;
        for (SoftKeyboardStateListener listener : listeners) {
            if (listener != null) {
                listener.onKeyboardShown(keyboardHeight);
            }
        }
    }

    public interface SoftKeyboardStateListener {
        void onKeyboardShown(int keyboardHeight);

        void onKeyboardHidden();
    }
}
