/*
 * Carries the screen size and the chosen preview size between two steps. initFromCameraParameters
 * has to run first, because setDesiredCameraParameters applies the cameraResolution it sets. The
 * torch helpers work separately on the camera's flash mode through its parameters.
 */
package com.netease.urs.android.accountmanager.activity.qr.camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.view.Display;
import android.view.WindowManager;

import com.netease.urs.android.accountmanager.activity.qr.CaptureInterface;
import com.netease.urs.android.accountmanager.activity.qr.QRAuthConfig;

import java.util.List;

/**
 * Reads the screen size and picks the camera's preview size, then sets the camera up for scanning:
 * that preview size, continuous or auto focus unless in safe mode, and the display turned upright
 * in portrait.
 */
final class CameraConfigurationManager {

    private final Context context;
    /**
     * The screen size in its current orientation, as the default display reports it.
     */
    private Point screenResolution;
    /**
     * The preview size as the camera's own width and height, or the landscape screen size when the
     * camera offers none.
     */
    private Point cameraResolution;

    CameraConfigurationManager(Context context, QRAuthConfig config) {
        this.context = context;
    }

    /**
     * The preview size chosen is the supported one closest in area to the screen, the screen taken
     * in landscape as the camera sees it.
     */
    void initFromCameraParameters(Camera camera) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenResolution = size;
        // Preview sizes are landscape, so the screen's longer side is taken as the width; a
        // 1080x1920 portrait screen targets 1920x1080.
        int landscapeWidth = Math.max(size.x, size.y);
        int landscapeHeight = Math.min(size.x, size.y);

        Camera.Parameters parameters = camera.getParameters();
        Camera.Size best = parameters.getPreviewSize();
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes != null) {
            // Areas are computed as long so that width times height cannot overflow int; 1920x1080
            // gives a target of 2,073,600.
            long target = (long) landscapeWidth * landscapeHeight;
            for (Camera.Size candidate : sizes) {
                // Starts from the current preview size, and only a strictly closer area replaces
                // it, so on a tie the earlier size stays. Against 2,073,600, 1280x720 is off by
                // 1,152,000 and loses to 1920x1088, which is off by 15,360.
                if (best == null || Math.abs((long) candidate.width * candidate.height - target)
                        < Math.abs((long) best.width * best.height - target)) {
                    best = candidate;
                }
            }
        }
        // With neither a current size nor any supported sizes, the landscape screen size is used.
        cameraResolution = best == null ? new Point(landscapeWidth, landscapeHeight) : new Point(best.width, best.height);
    }

    void setDesiredCameraParameters(Camera camera, boolean safeMode) {
        Camera.Parameters parameters = camera.getParameters();
        if (parameters == null) {
            return;
        }
        // Safe mode leaves the focus mode as the camera has it. Otherwise continuous picture focus
        // is preferred, then auto, and if neither is listed the mode is not changed.
        if (!safeMode) {
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null) {
                if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                }
            }
        }
        parameters.setPreviewSize(cameraResolution.x, cameraResolution.y);
        camera.setParameters(parameters);
        // The camera delivers a landscape image, so a portrait screen turns the preview 90
        // degrees.
        if (CaptureInterface.isPortrait(context)) {
            camera.setDisplayOrientation(90);
        }
    }

    Point getCameraResolution() {
        return cameraResolution;
    }

    Point getScreenResolution() {
        return screenResolution;
    }

    boolean getTorchState(Camera camera) {
        if (camera != null) {
            String flashMode = camera.getParameters().getFlashMode();
            // Both flash "on" and torch count as lit.
            return Camera.Parameters.FLASH_MODE_ON.equals(flashMode) || Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode);
        }
        return false;
    }

    /**
     * A mode the camera does not list is skipped without changes, so getTorchState goes on
     * reporting the old state.
     */
    void setTorch(Camera camera, boolean on) {
        Camera.Parameters parameters = camera.getParameters();
        List<String> flashModes = parameters.getSupportedFlashModes();
        String mode = on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
        if (flashModes != null && flashModes.contains(mode)) {
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
        }
    }
}
