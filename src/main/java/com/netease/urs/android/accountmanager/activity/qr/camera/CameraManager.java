package com.netease.urs.android.accountmanager.activity.qr.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.support.annotation.Keep;
import android.util.Log;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;
import com.netease.urs.android.accountmanager.activity.qr.CaptureInterface;
import com.netease.urs.android.accountmanager.activity.qr.QRAuthConfig;
import com.netease.urs.android.accountmanager.activity.qr.camera.driver.OpenCameraInterface;

import java.io.IOException;

/**
 * This object wraps the Camera service object and expects to be the only one talking to it. The
 * implementation encapsulates the steps needed to take, as well as the
 * preview images to be returned.
 */
@Keep
public final class CameraManager {

    /**
     * Log calls use the simple name of this class.
     */
    private static final Class TAG = CameraManager.class;

    /**
     * Bounds for the automatic framing rect, in screen pixels. In portrait, getLimitWidth and
     * getLimitHeight swap the two maxima.
     */
    private static final int MIN_FRAME_WIDTH = 240;
    private static final int MIN_FRAME_HEIGHT = 240;
    private static final int MAX_FRAME_WIDTH = 1440;
    private static final int MAX_FRAME_HEIGHT = 810;
    /**
     * Fraction of each screen dimension that the automatic framing rect aims for.
     */
    private static final float FACTOR = 0.75f;

    private final Context context;
    private final CameraConfigurationManager configManager;
    private Camera camera;
    private AutoFocusManager autoFocusManager;
    private Rect framingRect;
    private Rect framingRectInPreview;
    private boolean initialized;
    private boolean previewing;
    /**
     * Stays -1 unless setManualCameraId is called, and is passed as is to
     * OpenCameraInterface.open.
     */
    private int requestedCameraId = -1;
    /**
     * A manual size requested before the first openDriver is held here. openDriver applies it once
     * configuration is read, then resets both fields to 0.
     */
    private int requestedFramingRectWidth;
    private int requestedFramingRectHeight;
    /**
     * Preview frames are delivered here, which we pass on to the registered handler. Make sure to
     * clear the handler so it will only receive one message.
     */
    private final PreviewCallback previewCallback;

    public CameraManager(Context context, QRAuthConfig config) {
        this.context = context;
        this.configManager = new CameraConfigurationManager(context, config);
        previewCallback = new PreviewCallback(configManager);
    }

    /**
     * Returns {min, max}. The max is 1440 in portrait and 810 in landscape.
     */
    private int[] getLimitHeight() {
        int[] v = new int[2];
        v[0] = CameraManager.MIN_FRAME_HEIGHT;
        v[1] = CaptureInterface.isPortrait(context) ? CameraManager.MAX_FRAME_WIDTH : CameraManager.MAX_FRAME_HEIGHT;
        return v;
    }

    /**
     * Returns {min, max}. The max is 810 in portrait and 1440 in landscape.
     */
    private int[] getLimitWidth() {
        int[] v = new int[2];
        v[0] = CameraManager.MIN_FRAME_WIDTH;
        v[1] = CaptureInterface.isPortrait(context) ? CameraManager.MAX_FRAME_HEIGHT : CameraManager.MAX_FRAME_WIDTH;
        return v;
    }

    /**
     * Builds a luminance source covering the framing rect area of a preview frame.
     *
     * @param data A preview frame.
     * @param width The width of the image.
     * @param height The height of the image.
     * @return A PlanarYUVLuminanceSource instance, or null if the framing rect is not available yet.
     */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        // The crop is in preview-frame coordinates. It is null until the camera is open and its
        // resolutions are known, so early frames yield no source.
        Rect rect = getFramingRectInPreview();
        if (rect == null) {
            return null;
        }
        // Go ahead and assume it's YUV rather than die.
        return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top,
                rect.width(), rect.height(), false);
    }

    /**
     * Closes the camera driver if still in use.
     */
    public synchronized void closeDriver() {
        if (camera != null) {
            camera.release();
            // Clearing the field makes isOpen false, and the next openDriver opens a new camera.
            camera = null;
            // Make sure to clear these each time we close the camera, so that they are
            // recalculated next time.
            framingRect = null;
            framingRectInPreview = null;
        }
    }

    /**
     * Calculates the framing rect which the UI should draw to show the user where to place the
     * barcode.
     *
     * @return The rectangle to draw on screen in window coordinates.
     */
    public synchronized Rect getFramingRect() {
        // The result is cached until closeDriver or setManualFramingRect clears or replaces it.
        if (framingRect == null) {
            if (camera == null) {
                return null;
            }
            Point screenResolution = configManager.getScreenResolution();
            if (screenResolution == null) {
                // Called early, before init even finished
                return null;
            }

            int[] limitWidth = getLimitWidth();
            int[] limitHeight = getLimitHeight();
            // Example: a 1080x1920 portrait screen gives width limits {240, 810} and height limits
            // {240, 1440}. That yields 810 and 1440.
            int width = findDesiredDimensionInRange(screenResolution.x, limitWidth[0], limitWidth[1]);
            int height = findDesiredDimensionInRange(screenResolution.y, limitHeight[0], limitHeight[1]);

            // Portrait forces a square. In the example, min(810, 1440) = 810 on both sides.
            if (CaptureInterface.isPortrait(context)) {
                width = Math.min(width, height);
                height = width;
            }

            // The rect is centred, and integer division drops odd pixels. In the example the
            // offsets are (1080-810)/2 = 135 and (1920-810)/2 = 555, giving Rect(135, 555, 945,
            // 1365).
            int leftOffset = (screenResolution.x - width) / 2;
            int topOffset = (screenResolution.y - height) / 2;
            framingRect = new Rect(leftOffset, topOffset, leftOffset + width, topOffset + height);
        }
        return framingRect;
    }

    /**
     * Like {@link #getFramingRect} but coordinates are in terms of the preview frame,
     * not UI.
     */
    public synchronized Rect getFramingRectInPreview() {
        // The result is cached. It is cleared by closeDriver and by setManualFramingRect.
        if (framingRectInPreview == null) {
            Rect framingRect = getFramingRect();
            if (framingRect == null) {
                return null;
            }
            // Work on a copy so the cached screen rect is not scaled in place.
            Rect rect = new Rect(framingRect);
            Point cameraResolution = configManager.getCameraResolution();
            Point screenResolution = configManager.getScreenResolution();
            if (cameraResolution == null || screenResolution == null) {
                // Called early, before init even finished
                return null;
            }

            // In portrait the preview frame is rotated relative to the screen
            int cameraResolutionX = cameraResolution.x;
            int cameraResolutionY = cameraResolution.y;
            if (CaptureInterface.isPortrait(context)) {
                cameraResolutionY = cameraResolution.x;
                cameraResolutionX = cameraResolution.y;
            }

            // Multiply before dividing to keep precision. Example: a 1280x720 camera in portrait
            // becomes 720x1280. On a 1080x1920 screen, left 135 becomes 135*720/1080 = 90 and top
            // 555 becomes 555*1280/1920 = 370.
            rect.left = rect.left * cameraResolutionX / screenResolution.x;
            rect.right = rect.right * cameraResolutionX / screenResolution.x;
            rect.top = rect.top * cameraResolutionY / screenResolution.y;
            rect.bottom = rect.bottom * cameraResolutionY / screenResolution.y;
            framingRectInPreview = rect;
        }
        return framingRectInPreview;
    }

    /**
     * @return whether the camera driver is open
     */
    public synchronized boolean isOpen() {
        return camera != null;
    }

    /**
     * Opens the camera driver and initializes the hardware parameters.
     *
     * @param holder The surface object which the camera will draw preview frames into.
     * @throws IOException Indicates the camera driver failed to open.
     */
    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        // An already open camera is reused. A null result from open becomes an IOException with no
        // message.
        Camera theCamera = camera;
        if (theCamera == null) {
            theCamera = OpenCameraInterface.open(requestedCameraId);
            if (theCamera == null) {
                throw new IOException();
            }
            camera = theCamera;
        }
        // The preview display is attached on every call, even when the camera was already open.
        theCamera.setPreviewDisplay(holder);

        // initialized is never cleared, so camera parameters are read only on the first open of
        // this manager.
        if (!initialized) {
            initialized = true;
            configManager.initFromCameraParameters(theCamera);
            // Screen resolution is known from this point, so a size requested earlier can now be
            // turned into a rect.
            if (requestedFramingRectWidth > 0 && requestedFramingRectHeight > 0) {
                setManualFramingRect(requestedFramingRectWidth, requestedFramingRectHeight);
                requestedFramingRectWidth = 0;
                requestedFramingRectHeight = 0;
            }
        }

        // Snapshot the current parameters so they can be restored if the full configuration is
        // rejected.
        Camera.Parameters parameters = theCamera.getParameters();
        String parametersFlattened = parameters == null ? null : parameters.flatten(); // Save these, temporarily
        try {
            configManager.setDesiredCameraParameters(theCamera, false);
        } catch (RuntimeException re) {
            // Reset:
            Log.w(TAG.getSimpleName(), "Camera rejected parameters. Setting only minimal safe-mode parameters");
            // With no snapshot there is no safe-mode retry. The camera keeps whatever state the
            // failed attempt left.
            if (parametersFlattened != null) {
                parameters = theCamera.getParameters();
                parameters.unflatten(parametersFlattened);
                try {
                    theCamera.setParameters(parameters);
                    configManager.setDesiredCameraParameters(theCamera, true);
                } catch (RuntimeException re2) {
                    // Well, darn. Give up
                    Log.w(TAG.getSimpleName(), "Camera rejected even safe-mode parameters! No configuration");
                }
            }
        }

    }

    /**
     * Asks the camera hardware to begin drawing preview frames to the screen.
     */
    public synchronized void startPreview() {
        Camera theCamera = camera;
        // The previewing flag prevents a second start. Each start creates a new AutoFocusManager,
        // which stopPreview stops.
        if (theCamera != null && !previewing) {
            theCamera.startPreview();
            previewing = true;
            autoFocusManager = new AutoFocusManager(context, camera);
        }
    }

    /**
     * Tells the camera to stop drawing preview frames.
     */
    public synchronized void stopPreview() {
        // Autofocus is stopped even when the preview is not running.
        if (autoFocusManager != null) {
            autoFocusManager.stop();
            autoFocusManager = null;
        }
        if (camera != null && previewing) {
            camera.stopPreview();
            // Clearing the target means a frame already requested is not delivered after the
            // preview stops.
            previewCallback.setMessageTarget(null, 0);
            previewing = false;
        }
    }

    /**
     * Turns the torch on or off.
     */
    public synchronized void setTorch(boolean on) {
        boolean currentSetting = configManager.getTorchState(camera);
        if (on != currentSetting) {
            Camera theCamera = camera;
            if (theCamera != null) {
                // Autofocus is paused while the torch changes and restarted afterwards.
                if (autoFocusManager != null) {
                    autoFocusManager.stop();
                }
                configManager.setTorch(theCamera, on);
                if (autoFocusManager != null) {
                    autoFocusManager.start();
                }
            }
        }
    }

    /**
     * A single preview frame will be returned to the handler supplied. The data will arrive as byte[]
     * in the message.obj field, with width and height encoded as message.arg1 and message.arg2,
     * respectively.
     *
     * @param handler The handler to send the message to.
     * @param message The what field of the message to be sent.
     */
    public synchronized void requestPreviewFrame(Handler handler, int message) {
        Camera theCamera = camera;
        // The request is ignored unless the preview is running. Each call yields at most one
        // frame, because the callback is one-shot and the handler is cleared after sending.
        if (theCamera != null && previewing) {
            previewCallback.setMessageTarget(handler, message);
            theCamera.setOneShotPreviewCallback(previewCallback);
        }
    }

    /**
     * call setManualCameraId() before openDriver() taking effects
     * @param cameraId index of camera
     */
    public synchronized void setManualCameraId(int cameraId) {
        // This is read only when openDriver has to open a camera. It has no effect on a camera
        // that is already open.
        requestedCameraId = cameraId;
    }

    /**
     * Specifies the scanning rectangle dimensions, rather than determining
     * them automatically based on screen resolution.
     *
     * @param width The width in pixels to scan.
     * @param height The height in pixels to scan.
     */
    synchronized void setManualFramingRect(int width, int height) {
        // Before initialization the screen size is unknown, so the request is stored for
        // openDriver instead.
        if (initialized) {
            Point point = configManager.getScreenResolution();
            // Each side is clamped to the screen, and the rect is centred as in getFramingRect.
            if (width > point.x) {
                width = point.x;
            }
            if (height > point.y) {
                height = point.y;
            }
            int leftOffset = (point.x - width) / 2;
            int topOffset = (point.y - height) / 2;
            framingRect = new Rect(leftOffset, topOffset, leftOffset + width, topOffset + height);
            // Forces the preview rect to be recomputed from the new screen rect.
            framingRectInPreview = null;
        } else {
            requestedFramingRectWidth = width;
            requestedFramingRectHeight = height;
        }
    }

    private static int findDesiredDimensionInRange(int resolution, int hardMin, int hardMax) {
        // The cast truncates. For example, 0.75 * 1080 = 810, and 0.75 * 2000 = 1500 is clamped to
        // a max of 1440.
        int dim = (int) (FACTOR * resolution); // Target 3/4 of each dimension
        if (dim < hardMin) {
            return hardMin;
        }
        if (dim > hardMax) {
            return hardMax;
        }
        return dim;
    }

}
