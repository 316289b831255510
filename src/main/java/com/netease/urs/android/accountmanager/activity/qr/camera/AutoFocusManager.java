package com.netease.urs.android.accountmanager.activity.qr.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

/**
 * Keeps the camera focusing while the preview runs, when its focus mode is auto or macro: one
 * focus run after the other, two seconds apart, until stopped.
 */
final class AutoFocusManager implements Camera.AutoFocusCallback {

    private static final long AUTO_FOCUS_INTERVAL_MS = 2000L;

    private final Camera camera;
    private final boolean useAutoFocus;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean stopped;
    private final Runnable focus = new Runnable() {
        @Override
        public void run() {
            start();
        }
    };

    AutoFocusManager(Context context, Camera camera) {
        this.camera = camera;
        String focusMode = camera.getParameters().getFocusMode();
        useAutoFocus = Camera.Parameters.FOCUS_MODE_AUTO.equals(focusMode) || Camera.Parameters.FOCUS_MODE_MACRO.equals(focusMode);
        start();
    }

    @Override
    public synchronized void onAutoFocus(boolean success, Camera theCamera) {
        if (!stopped) {
            handler.postDelayed(focus, AUTO_FOCUS_INTERVAL_MS);
        }
    }

    synchronized void start() {
        stopped = false;
        if (useAutoFocus) {
            try {
                camera.autoFocus(this);
            } catch (RuntimeException re) {
                // The camera refuses while it is busy; the next run is tried later.
                handler.postDelayed(focus, AUTO_FOCUS_INTERVAL_MS);
            }
        }
    }

    synchronized void stop() {
        stopped = true;
        handler.removeCallbacks(focus);
        if (useAutoFocus) {
            try {
                camera.cancelAutoFocus();
            } catch (RuntimeException re) {
                // Nothing to cancel.
            }
        }
    }
}
