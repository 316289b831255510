/*
 * Runs the camera scan screen: a CaptureInterface drives the camera and decoding and reports back
 * through captureListener, while ViewfinderView and StatusViewManager show the overlay and a tip
 * that follows network state. A decoded text is parsed as a URL query or as a JSON object, and its
 * product id is posted to the server. The returned ProductInfo and the raw text are then checked
 * through URSdk before FmQRLogin is started with both. Opening the camera waits on a small
 * permission state shared by markVisible and onRequestPermissionsResult. Each dialog that ends a
 * failed attempt either restarts scanning through restartScanDelayed or leaves the screen.
 */
package com.netease.urs.android.accountmanager.fragments.qr;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.zxing.Result;
import com.google.zxing.ResultPointCallback;
import com.netease.am.expose.URSException;
import com.netease.am.http.AsyncCommsBuilder;
import com.netease.am.util.Commons;
import com.netease.loginapi.URSdk;
import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPICallback;
import com.netease.urs.android.accountmanager.FragmentHttpCallback;
import com.netease.urs.android.accountmanager.OnBackPressListener;
import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.activity.qr.CaptureInterface;
import com.netease.urs.android.accountmanager.activity.qr.CaptureViewDelegate;
import com.netease.urs.android.accountmanager.activity.qr.QRAuthConfig;
import com.netease.urs.android.accountmanager.activity.qr.ViewfinderResultPointCallback;
import com.netease.urs.android.accountmanager.activity.qr.ViewfinderView;
import com.netease.urs.android.accountmanager.base.ThemeFragment;
import com.netease.urs.android.accountmanager.library.ProductInfo;
import com.netease.urs.android.accountmanager.library.req.ReqQueryProduct;
import com.netease.urs.android.accountmanager.tools.Http;
import com.netease.urs.android.accountmanager.tools.NetworkStateReceiver;
import com.netease.urs.android.accountmanager.tools.UrsHelper;
import com.netease.urs.android.accountmanager.tools.http.error.ui.HttpErrorDialogCreatorFactory;
import com.netease.urs.android.accountmanager.widgets.ProgressDialog;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import ray.toolkit.pocketx.tool.Androids;
import ray.toolkit.pocketx.widgets.dialog.DialogBuilder;

/**
 * 二维码扫描窗口
 *
 */
public class FmQRCapture extends ThemeFragment implements CaptureViewDelegate, OnBackPressListener {

    static final String TAG3 = FmQRCapture.class.getSimpleName();

    /**
     * 网络状态变化监听
     */
    private final NetworkStateReceiver networkReceiver = new NetworkStateReceiver () {
        // Runs on each connectivity broadcast received between registration in onViewCreated and
        // unregistration in onDestroyView.
        @Override
        public void onNetworkChanged(boolean isConnected) {
            super.onNetworkChanged(isConnected);
            // The connection flag is passed to the capture as its window visibility, so losing the
            // network is handled there like the window being hidden.
            captureInterface.onWindowVisibilityChanged(isConnected);
            viewfinderView.onNetworkStateChanged(isConnected);
            statusViewManager.onNetworkStateChanged(isConnected);
        }
    };
    private ViewfinderView viewfinderView;
    private StatusViewManager statusViewManager;
    /**
     * Created in onCreateContentView; pauseCapture, openCamera and onBackPress can run without it
     * and check it for null.
     */
    private CaptureInterface captureInterface;
    /**
     * 扫码结果
     */
    private Result result;

    /**
     * 扫码配置
     */
    private QRAuthConfig authConfig;

    /**
     * ----------------------------------------------------------------------------------------------------
     * C01. 扫码事件回调接口
     * ----------------------------------------------------------------------------------------------------
     */

    private final CaptureInterface.OnCaptureEventListener captureListener = new CaptureInterface.OnCaptureEventListener() {
        @Override
        public void onResult(Result result, Bitmap bitmap, float scaleFactor) {
            // onQrDecoded gets the same Result that is kept in the field, which openCamera and
            // resetCaptureView later clear to null.
            onQrDecoded(FmQRCapture.this.result = result);
            viewfinderView.setViewfinderDrawerEnabled(false);
        }

        @Override
        public void onCameraOpening() {
            showLoading();
        }

        @Override
        public void onError(int errorType, CaptureInterface.CaptureException exception) {
            // Type 1 is treated as a camera failure and ends in an error dialog whose dismissal
            // leaves the screen; any other type just asks the capture for another decode.
            if (errorType == 1) {
                showCameraError();//相机出现故障
            }
            else {
                //其他错误重新请求解码
                captureInterface.requestDecode();
            }
        }

        @Override
        public void onCameraOpened(boolean firstOnOpened) {
            // Hides the loading view that onViewCreated or onCameraOpening showed.
            hideLoading();
            viewfinderView.onCameraOpened();
        }

        @Override
        public void onPreviewStarted() {
            viewfinderView.onPreviewStarted();
        }
    };

    private View loadingView;
    private FrameLayout rootLayout;
    private SurfaceView surfaceView;
    private ProgressDialog progressDialog;

    private void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    /**
     * 获取扫码的配置信息
     */
    private void loadAuthConfig() {
        // Arguments must be set, since they are read without a null check; a missing config entry
        // falls back to a default, so getQrConfig returns non-null after onCreate.
        authConfig = (QRAuthConfig) getArguments().getSerializable(QRAuthConfig.class.getCanonicalName());

        if (authConfig == null) {
            authConfig = new QRAuthConfig();
        }
    }

    /**
     * 暂停扫码
     */
    private void pauseCapture() {
        if (captureInterface != null) {
            // Called whenever the fragment is hidden; the capture is only reopened through
            // openCamera.
            captureInterface.close();
        }
    }

    private void resetCaptureView() {
        statusViewManager.onStartCapture();
        viewfinderView.setVisibility(View.VISIBLE);
        result = null;
    }

    private void openCamera() {
        if (captureInterface != null) {
            // The viewfinder is given the camera manager only after resume, and then the tip, the
            // viewfinder visibility and the stored result are reset.
            captureInterface.resume();
            viewfinderView.setCameraManager(captureInterface.getCameraManager());
            result = null;
            resetCaptureView();//重置界面
        }
    }

    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Leaves the scan screen: its task closes.
     */
    private void exitScreen() {
        finish();
    }

    /**
     * Scans again after a dialog about the last code.
     */
    private void resumeCapture() {
        restartScanDelayed(0L);
    }

    private void showUnsupportedQr() {
        showMessage(getString(R.string.msg_unsupport_qr));
    }

    /*-----------------------------------------------------------------------------------------------------
     * C06. 生命周期
     *-----------------------------------------------------------------------------------------------------*/

    @Override
    public void markInvisible() {
        super.markInvisible();
        // Closing the capture here means a later markVisible has to reopen it through openCamera.
        pauseCapture();
    }

    /**
     * Goes from 0 to 1 when permission is already held, or from 0 to 2 when a request is sent; the
     * request result then sets 1, 2 or 3.
     */
    private int cameraPermissionState = 0;// 0 未处理  1 已授权  2 请求中或已拒绝  3 已拒绝，再次显示时退出

    @Override
    public void markVisible() {
        super.markVisible();
        // State 3 is set when permission was denied but a rationale could still be shown; the
        // screen then closes the next time it becomes visible instead of asking again.
        if (cameraPermissionState == 3) {
            exitScreen();
            return;
        }
        // Permission is checked or requested only on the first showing; in state 2, later showings
        // neither ask again nor open the camera.
        if (cameraPermissionState == 0) {//只调用一次
            if (!isCameraAllowed()) {
                // 302 is the request code that onRequestPermissionsResult and onRequestResult
                // match.
                requestAppPermissions(302, Manifest.permission.CAMERA);
                cameraPermissionState = 2;
            }
            else {
                cameraPermissionState = 1;
            }
        }
        if (cameraPermissionState == 1) {
            openCamera();
        }
    }

    protected void showCameraError() {
        // While the fragment is alive, a dialog is shown whose dismissal leaves the screen;
        // otherwise only a toast through the application context is shown.
        if (Androids.isFragmentAlive(this)) {
            showErrorDialog(getString(R.string.msg_camera_framework_bug));
        }
        else {
            Context ctx = getAppContext();
            Androids.shortToast(ctx, ctx.getString(R.string.msg_camera_framework_bug));
        }
    }

    /*-----------------------------------------------------------------------------------------------------
     * C07. CaptureViewDelegate 实现接口
     *-----------------------------------------------------------------------------------------------------*/


    @Override
    public Context getContext() {
        return getAppContext();
    }

    @Override
    public SurfaceView getSurfaceView() {
        return surfaceView;
    }

    @Override
    public final boolean isCameraAllowed() {
        return Androids.checkPermissions(getContext(), Manifest.permission.CAMERA);
    }

    @Override
    public final ResultPointCallback getResultPointCallback() {
        // A new callback bound to viewfinderView is made on each call, so the viewfinder must
        // already be looked up when the capture asks for it.
        return new ViewfinderResultPointCallback(viewfinderView);
    }

    /*-----------------------------------------------------------------------------------------------------
     * C08. 退出控制
     *-----------------------------------------------------------------------------------------------------*/

    @Override
    public boolean onBackPress() {
        // While the camera is still opening, back is consumed and a toast is shown, so the
        // fragment stays until opening ends; returning false lets the default back handling run.
        if (captureInterface != null && captureInterface.isOpening()) {
            Androids.shortToast(getAppContext(), "正在开启相机，请稍后");
            return true;
        }
        return false;
    }

    /*-----------------------------------------------------------------------------------------------------
     * C11. Fragment Implement
     *-----------------------------------------------------------------------------------------------------*/

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadAuthConfig();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in onViewCreated.
        networkReceiver.unregister(getActivity());
    }

    @Override
    public int getTitleBarColor() {
        // ANDing the alpha byte with 0x88 makes the bar translucent over the preview: opaque
        // 0xFF3366CC becomes 0x883366CC, while an alpha of 0x40 becomes 0x00 because the bits are
        // masked, not lowered.
        return super.getTitleBarColor() & 0x88ffffff;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.title_scan);
    }

    @Override
    public boolean isTitleBarAtTop() {
        return false;
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results that arrive while the fragment is hidden are ignored, leaving the state at 2.
        if (!isHidden()) {
            if (requestCode == 302) {
                if (Androids.isAllPermissionsGranted(permissions, grantResults)) {
                    cameraPermissionState = 1;
                    openCamera();
                }
                else {
                    // With no rationale to show, the state stays 2 and the denied message is
                    // shown; otherwise state 3 makes the next showing close the screen.
                    if (!shouldShowRationaleFor(permissions)) {
                        cameraPermissionState = 2;
                        showPermissionDenied(requestCode, permissions);
                    }
                    else {
                        cameraPermissionState = 3;
                    }
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The loading view stays up until onCameraOpened hides it.
        showLoading();
        networkReceiver.register(getActivity());
    }

    /**
     * Shared by the HTTP error dialogs, so dismissing any of them restarts scanning at once.
     */
    private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            restartScanDelayed(0L);
        }
    };


    private void handleQrContent(final String content) {
        //解析二维码内容
        Map<String, String> params;
        try {
            // parseQrUrl returns null for empty text and throws URSException when the JSON form is
            // malformed or a URL query cannot be read; both outcomes end as an unsupported code.
            params = parseQrUrl(content);
        } catch (URSException e) {
            // Text that is neither a URL nor the JSON form is an unsupported code.
            params = null;
        }

        if (params == null) {
            showUnsupportedQr();
            return;
        }

        // "p" carries the product id in either form: a URL query parameter, or "p" inside the JSON
        // object "l".
        final String productId = params.get("p");

        if (TextUtils.isEmpty(productId)) {//参数中缺少产品id
            showUnsupportedQr();
            return;
        }

        // The product lookup runs asynchronously through a callback tied to this fragment, and it
        // shows the shared progress dialog.
        Http.newAsyncBuilder(new FragmentHttpCallback(this) {
            @Override
            public void onError(URSException e, AsyncCommsBuilder builder, int requestType, Object errorHint) {
                // Server code 401 is shown as an unsupported code, whose dialog also restarts
                // scanning; other errors get the factory's dialog with dismissListener attached.
                if (e.getCode() == 401) {
                    //按不支持的二维码处理
                    showUnsupportedQr();
                    return;
                }
                Dialog dialog = HttpErrorDialogCreatorFactory.createCreator(FmQRCapture.this, e)
                        .createDialog();
                dialog.setOnDismissListener(FmQRCapture.this.dismissListener);
                dialog.show();
            }

            @Override
            public void onSuccess(Object successHint, AsyncCommsBuilder builder, int requestType, Object result) {
                // The success hint, not the result argument, carries the ProductInfo that is
                // passed on with the raw text.
                verifyQrForMail(content, (ProductInfo) successHint);
            }

        })
                .setProgress(progressDialog.setProgressToken(-1))
                .setMockResult(new ProductInfo("网易邮箱", "mail", "http://img.example/rest/m_index.php?route=rest/m/tool/file/getImage&path=catalog/foods/ytdf.jpg"))
                .want(ProductInfo.class)
                .post(getString(R.string.action_query_product), new ReqQueryProduct(productId));

    }

    /**
     * Expects text such as {"l":{"p":"…","i":"…"}} and stores "i" under "u"; any JSON error,
     * including a missing "l", "p" or "i", becomes URSException 1001.
     */
    @Nullable
    private Map<String, String> parseJsonQr(String content) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        Map<String, String> params = null;
        try {
            JSONObject jsonObj = new JSONObject(content);
            JSONObject obj = jsonObj.getJSONObject("l");
            if (obj != null) {
                params = new HashMap<>();
                params.put("p", obj.getString("p"));
                params.put("u", obj.getString("i"));
            }
        }
        catch (Exception e) {
            throw URSException.ofIO(1001, "Forbidden url");
        }
        return params;
    }

    @Nullable
    public Map<String, String> parseQrUrl(String urlQrContent) {
        if (TextUtils.isEmpty(urlQrContent)) {
            return null;
        }
        URL url = null;
        try {
            url = new URL(urlQrContent);
        }
        catch (Exception ignored) {
            return parseJsonQr(urlQrContent);
        }

        if (url != null) {
            return parseUrlQuery(url);
        }
        return null;
    }

    private void verifyQrForMail(final String qrContent, final ProductInfo product) {
        // Token 0 and onProgress reuse the shared dialog for verification; the product lookup set
        // token -1 for it.
        progressDialog.setProgressToken(0);
        progressDialog.onProgress();

        // Calls qrVerifyForMail on the raw text, with calls at least 500 ms apart and the text as
        // the tag. Success opens FmQRLogin with the text under "_IK_QR_RESULT" and the product
        // under "_IK_PRODUCT", the keys FmQRLogin.onCreate reads.
        URSdk.customize("ursapp_client", new URSAPICallback() {
            @Override
            public void onError(URSAPI module, int what, int statusCode, int loginType, String clientType, Object results, Object successArg) {
                // The progress dialog is closed either way; the error dialog, which resumes
                // scanning when dismissed, is shown only while the fragment is alive.
                progressDialog.onDone(false);
                if (Androids.isFragmentAlive(FmQRCapture.this)) {
                    UrsHelper.showError(FmQRCapture.this, module, what, statusCode, loginType, clientType, results, successArg, new UrsHelper.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            resumeCapture();
                        }
                    });
                }
            }

            @Override
            public void onSuccess(URSAPI module, Object results, Object successArg) {
                progressDialog.onDone(true);
                if (Androids.isFragmentAlive(FmQRCapture.this)) {
                    Androids.shortToast(getAppContext(), "二维码校验成功");
                    Intent intent = new Intent(getAppContext(), FmQRLogin.class);
                    intent.putExtra("_IK_QR_RESULT", qrContent);
                    intent.putExtra("_IK_PRODUCT", product);
                    startFragment(intent);
                }

            }
        }).setMinInterval(500, TimeUnit.MILLISECONDS).setTag(qrContent).build().qrVerifyForMail(qrContent);
    }

    private void showMessage(String message) {
        new DialogBuilder(getAppActivity())
                .setMessage(message)
                .addPositiveButton(getString(R.string.confirm), null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Any dismissal, not only the confirm button, restarts scanning.
                        resumeCapture();
                    }
                })
                .show();
    }

    protected void showErrorDialog(String errorMessage) {
        // With no activity, nothing is shown and the screen stays; once shown, dismissing this
        // dialog leaves the screen, unlike showMessage.
        if (getAppActivity() == null) {
            return;
        }
        new DialogBuilder(getAppActivity())
                .setMessage(errorMessage)
                .addPositiveButton(getString(R.string.text_ok), null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        exitScreen();
                    }
                })
                .show();
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootLayout = ((FrameLayout) inflater.inflate(R.layout.fm_capture, container, false));

        loadingView = rootLayout.findViewById(R.id.layout_loading);

        surfaceView = (SurfaceView) rootLayout.findViewById(R.id.preview_view);
        // The capture gets this fragment as its CaptureViewDelegate and captureListener for its
        // events.
        captureInterface = new CaptureInterface(this, captureListener);
        statusViewManager = new StatusViewManager(rootLayout);
        viewfinderView = (ViewfinderView) rootLayout.findViewById(R.id.viewfinder_view);
        progressDialog = new ProgressDialog(getAppActivity());
        // The same progress dialog is reused by handleQrContent and verifyQrForMail, and the user
        // cannot cancel it.
        progressDialog
                .setMessage(getString(R.string.msg_verifying))
                .setCancelable(false)
                .setProgressToken(-1);
        return rootLayout;
    }

    @Override
    public void onRequestResult(int requestToken) {
        super.onRequestResult(requestToken);
        // A result for token 302, the camera permission code, closes the screen.
        if (requestToken == 302) {
            exitScreen();
        }
    }

    public final void restartScanDelayed(long delayTime) {
        // Posts message 1001 to the capture's handler after delayTime milliseconds; the tip, the
        // viewfinder and the stored result are reset at once, not after the delay.
        captureInterface.getHandler()
                .sendEmptyMessageDelayed(1001, delayTime);
        resetCaptureView();
    }

    @Nullable
    private Map<String, String> parseUrlQuery(URL url) {
        String queryString;
        try {
            // A getQuery failure is reported as the same URSException 1001 as a bad JSON form.
            queryString = url.getQuery();
        }
        catch (Exception e) {
            throw URSException.ofIO(1001, "Forbidden url");
        }
        return Commons.parseURLQueryParam(queryString);
    }


    protected void onQrDecoded(Result qrCode) {
        // A decode is processed only while the fragment is alive and the network is up; otherwise
        // the result stays in the field without being handled.
        if (Androids.isFragmentAlive(this) && Androids.isNetConnected(getAppContext())) {
            handleQrContent(qrCode.getText());
            // The tick tip appears as soon as the lookup starts, not when it finishes.
            statusViewManager.onDecoded();
        }
    }

    /**
     * Sets the tip text and icon in the capture layout: a tick after decoding, a warning while
     * offline, and the default tip with the icon hidden while online.
     */
    @Keep
    private final class StatusViewManager {
        private TextView textCaptureTip;
        private View iconCaptureTip;

        public StatusViewManager(View frameLayout) {
            textCaptureTip = (TextView) frameLayout.findViewById(R.id.text_capture_tip);
            iconCaptureTip = frameLayout.findViewById(R.id.qr_ic_capture_tip);
        }

        public void onDecoded() {
            textCaptureTip.setText(R.string.msg_qr_decoded);
            iconCaptureTip.setVisibility(View.VISIBLE);
            iconCaptureTip.setBackgroundResource(R.drawable.qr_ic_round_tick);
        }

        public void onNetworkStateChanged(boolean isConnected) {
            if (!isConnected) {
                iconCaptureTip.setVisibility(View.VISIBLE);
                iconCaptureTip.setBackgroundResource(R.drawable.qr_ic_warn);
                textCaptureTip.setText(R.string.msg_no_network_on_capture);
            }
            else {
                textCaptureTip
                        .setText(R.string.msg_capture_tip);
                // INVISIBLE keeps the icon's layout space.
                iconCaptureTip.setVisibility(View.INVISIBLE);
            }
        }

        public void onStartCapture() {
            // Takes the tip from the current network state rather than from the last broadcast.
            onNetworkStateChanged(Androids.isNetConnected(getAppContext()));
        }

    }

    @Override
    public final QRAuthConfig getQrConfig() {
        return authConfig;
    }

}
