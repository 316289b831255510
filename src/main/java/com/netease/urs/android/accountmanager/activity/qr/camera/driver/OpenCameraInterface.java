package com.netease.urs.android.accountmanager.activity.qr.camera.driver;

import android.hardware.Camera;

/**
 * Opens a camera: the one asked for, or with -1 the first back-facing one (else camera 0).
 */
public final class OpenCameraInterface {

    private OpenCameraInterface() {
    }

    /**
     * Returns null when the device has no camera, or not the one asked for.
     */
    public static Camera open(int cameraId) {
        int numCameras = Camera.getNumberOfCameras();
        if (numCameras == 0) {
            return null;
        }
        boolean explicitRequest = cameraId >= 0;
        if (!explicitRequest) {
            int index = 0;
            while (index < numCameras) {
                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                Camera.getCameraInfo(index, cameraInfo);
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    break;
                }
                index++;
            }
            cameraId = index < numCameras ? index : 0;
        }
        return cameraId < numCameras ? Camera.open(cameraId) : null;
    }
}
