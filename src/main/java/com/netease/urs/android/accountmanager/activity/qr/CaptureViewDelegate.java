/*
 * Supplies what CaptureInterface needs from its host: camera permission check, context, preview
 * surface, result-point callback and QR config.
 */
package com.netease.urs.android.accountmanager.activity.qr;

import android.content.Context;
import android.view.SurfaceView;

import com.google.zxing.ResultPointCallback;

public interface CaptureViewDelegate{
    boolean isCameraAllowed();

    Context getContext();

    SurfaceView getSurfaceView();

    ResultPointCallback getResultPointCallback();

    QRAuthConfig getQrConfig();
}
