/*
 * Forwards camera preview frames to a Handler set through setMessageTarget, as a message carrying
 * the camera resolution and the raw frame bytes, then drops the handler so that one target gets at
 * most one frame.
 */
package com.netease.urs.android.accountmanager.activity.qr.camera;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;

final class PreviewCallback implements Camera.PreviewCallback {

    private static final String TAG = PreviewCallback.class.getSimpleName();

    private final CameraConfigurationManager configManager;
    private Handler handler;
    private int messageId;

    PreviewCallback(CameraConfigurationManager manager) {
        this.configManager = manager;
    }

    void setMessageTarget(Handler handler, int message) {
        this.handler = handler;
        this.messageId = message;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Point point = configManager.getCameraResolution();
        // The handler is read into a local once, so the null check and the send both see the same
        // value.
        Handler currentHandler = handler;
        // Frames that arrive before the camera resolution is known, or after
        // setMessageTarget(null, 0), are dropped.
        if (point != null && currentHandler != null) {
            Message msg = currentHandler.obtainMessage(messageId, point.x, point.y, data);
            msg.sendToTarget();
            // Clearing the handler means another frame is delivered only after setMessageTarget is
            // called again.
            handler = null;
        }
    }
}
