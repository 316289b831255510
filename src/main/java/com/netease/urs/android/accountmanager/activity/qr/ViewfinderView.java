/*
 * Paints its overlay from the rectangles the CameraManager hands out, so nothing is drawn until
 * setCameraManager has run and the manager has a framing rectangle. The mask is painted on every
 * pass. The frame, scan line and points are painted only while drawerEnabled and networkConnected
 * are both true. Points come in from the decode thread and go into a locked list, and onDraw draws
 * and clears them on the UI thread. Each animated pass schedules the next redraw of the frame
 * area, so the loop runs by itself until one of the two flags turns false.
 */
package com.netease.urs.android.accountmanager.activity.qr;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.netease.urs.android.accountmanager.activity.qr.camera.CameraManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Drawn over the camera preview: it darkens everything outside the framing rectangle and, while a
 * scan runs on a connected network, draws the frame, a moving scan line and the points the decoder
 * reports.
 */
public final class ViewfinderView extends View {

    private static final long ANIMATION_DELAY = 80L;
    /**
     * ARGB colors: the mask is black at alpha 0x60, about 38% opaque, so the preview still shows
     * through.
     */
    private static final int MASK_COLOR = 0x60000000;
    private static final int FRAME_COLOR = 0xFF2E9BF0;
    private static final int POINT_COLOR = 0xC0FFBD21;
    /**
     * Cap on kept points: when a 21st point is added, the oldest is dropped.
     */
    private static final int MAX_POINTS = 20;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Filled by the decoder's callback off the UI thread and read and cleared in onDraw, so every
     * access locks on this list.
     */
    private final List<ResultPoint> possibleResultPoints = new ArrayList<>();
    private CameraManager cameraManager;
    private boolean drawerEnabled;
    /**
     * Starts true so that the overlay animates before any network state has been reported.
     */
    private boolean networkConnected = true;
    /**
     * The scan line's distance below the frame top, moved on every animated draw.
     */
    private int scanLineOffset;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Without a camera manager onDraw paints nothing, so the view is redrawn at once with the new
     * one.
     */
    public void setCameraManager(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
        invalidate();
    }

    public void setViewfinderDrawerEnabled(boolean enabled) {
        drawerEnabled = enabled;
        invalidate();
    }

    /**
     * Redraws so that onDraw asks the camera manager for its framing rectangle again.
     */
    public void onCameraOpened() {
        invalidate();
    }

    /**
     * A frame was asked for: the scan is running again.
     */
    public void onPreviewStarted() {
        setViewfinderDrawerEnabled(true);
    }

    /**
     * While false, drawing stops after the mask and no delayed redraw is posted, so the animation
     * halts; setting it true invalidates and starts the loop again.
     */
    public void onNetworkStateChanged(boolean connected) {
        networkConnected = connected;
        invalidate();
    }

    /**
     * Does not invalidate; the running animation picks the point up on its next pass, or it waits
     * until scanning is enabled again.
     */
    public void addPossibleResultPoint(ResultPoint point) {
        synchronized (possibleResultPoints) {
            possibleResultPoints.add(point);
            if (possibleResultPoints.size() > MAX_POINTS) {
                possibleResultPoints.remove(0);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no manager or no framing rectangle yet, the method returns before the mask, so the
        // whole preview stays undimmed.
        Rect frame = cameraManager == null ? null : cameraManager.getFramingRect();
        if (frame == null) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(MASK_COLOR);
        // Four strips: a full-width band above the frame, the parts left and right of it, and a
        // full-width band below; together they cover all but the frame.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);
        if (!drawerEnabled || !networkConnected) {
            return;
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setColor(FRAME_COLOR);
        canvas.drawRect(frame, paint);
        paint.setStyle(Paint.Style.FILL);
        // Moves 8 px per pass and wraps at the frame height; for a 400 px frame it goes 0, 8, ...,
        // 392, then 0. Math.max keeps a zero-height frame from dividing by zero.
        scanLineOffset = (scanLineOffset + 8) % Math.max(1, frame.height());
        // A 3 px bar, inset 4 px on each side so it stays inside the 4 px border.
        canvas.drawRect(frame.left + 4, frame.top + scanLineOffset, frame.right - 4, frame.top + scanLineOffset + 3, paint);
        // Points are in preview-frame coordinates and are scaled to the on-screen frame; for a 600
        // px wide frame over a 300 px wide preview frame, each x is doubled.
        Rect previewFrame = cameraManager.getFramingRectInPreview();
        if (previewFrame != null && previewFrame.width() > 0 && previewFrame.height() > 0) {
            float scaleX = frame.width() / (float) previewFrame.width();
            float scaleY = frame.height() / (float) previewFrame.height();
            paint.setColor(POINT_COLOR);
            synchronized (possibleResultPoints) {
                for (ResultPoint point : possibleResultPoints) {
                    canvas.drawCircle(frame.left + point.getX() * scaleX, frame.top + point.getY() * scaleY, 6, paint);
                }
                // Cleared under the same lock as the loop, so a point added by the decoder either
                // shows in this pass or waits for the next one.
                possibleResultPoints.clear();
            }
        }
        // Redraws only the frame area after 80 ms; this is what keeps the animation going.
        postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
    }
}
