/*
 * Handles the scanning side of QR login, checking a scanned code and confirming the login to the
 * server on a normal or mail path chosen by isMailFlag. Codes that carry their data only behind a
 * URL are first posted to a check endpoint, and the JSON response is cached by code text in a
 * static map. sendQRRequest later parses that cached JSON instead of the code, so
 * checkQRCodeStatus must run before notifyQRCode for such codes. Confirmation sends two requests
 * in order, with optflag 0 and then optflag 9.
 */
package com.netease.urs.modules.login.manager.qr;

import android.text.TextUtils;

import com.netease.android.extension.func.NFunc0;
import com.netease.android.extension.servicekeeper.master.IServiceKeeperMaster;
import com.netease.urs.callback.InternalCallback;
import com.netease.urs.err.URSException;
import com.google.gson.JsonObject;
import com.netease.urs.ext.http.XHttpClient;
import com.netease.urs.ext.http.XRequest;
import com.netease.urs.model.LoginResult;
import com.netease.urs.modules.AbstractModuleManager;
import com.netease.urs.modules.sdklog.SDKStatisticsBuilder;
import com.netease.urs.utils.CommonUtil;
import com.netease.urs.utils.ExtensionUtil;

import java.util.HashMap;

public class QRLoginManager extends AbstractModuleManager {
    /**
     * The map is static, so it is shared by all instances. Access goes through the two
     * synchronized methods below, and no code here removes entries.
     */
    private static final HashMap<String, String> qrResultCache = new HashMap<>();

    public QRLoginManager(XHttpClient httpClient, IServiceKeeperMaster serviceKeeperMaster) {
        super(httpClient, serviceKeeperMaster);
    }

    public static synchronized void cacheQRResult(String qrcode, String result) {
        // Pairs with an empty code or result are skipped, leaving any earlier entry unchanged.
        if (CommonUtil.allNotEmpty(qrcode, result)) {
            qrResultCache.put(qrcode, result);
        }
    }

    public static synchronized String getCachedQRResult(String qrcode) {
        // Null input gives "" while an unknown code gives null. NEQRCodeInfo treats both as empty,
        // so the caller ends up with an invalid code.
        if (qrcode == null) {
            return "";
        }
        return qrResultCache.get(qrcode);
    }

    public void notifyQRCode(final boolean isMailFlag,
                             final String qrcode,
                             final String token,
                             final InternalCallback<LoginResult> callback) {
        SDKStatisticsBuilder.create("START_LOGIN")
                .setLoginType("ScanQRCode")
                .addParam("isForMail", isMailFlag)
                .addParam("qrCode", qrcode)
                .addParam("token", token)
                .report(serviceKeeperMaster);
        // Input is checked before waiting for init, and with a null callback the call just
        // returns.
        if (CommonUtil.hasEmpty(qrcode, token)) {
            if (callback != null) {
                callback.deliverError(URSException.create(661009, "参数不能为空，请传入有效参数！"));
            }
            return;
        }

        ExtensionUtil.runAfterInit(serviceKeeperMaster,callback, new NFunc0() {
            @Override
            public void call() {
                try {
                    String pollPath = isMailFlag ? "/uns/sdk/login/qr/v1/qrnotify" : "/uns/sdk/login/qr/v1/notify";
                    // Starts the two-step confirmation with optflag 0.
                    pollQRLogin(pollPath, qrcode, token, 0, callback);
                } catch (URSException e) {
                    e.printStackTrace();
                    callback.deliverError(e);
                }

            }
        });
    }

    /**
     * 校验二维码
     *
     * @param qrcode        二维码中携带的信息
     * @param mailAuthToken 用户token
     * @param callback      返回结果
     */
    public void checkQRCodeStatus(final boolean isMailFlag, final String qrcode, final String mailAuthToken, final InternalCallback<LoginResult> callback) {
        SDKStatisticsBuilder.create("CHECK_QRCODE_START")
                .addParam("isForMail", isMailFlag)
                .addParam("qrCode", qrcode)
                .addParam("token", mailAuthToken)
                .report(serviceKeeperMaster);
        if (CommonUtil.hasEmpty(qrcode, mailAuthToken)) {
            if (callback != null) {
                callback.deliverError(URSException.create(661009, "参数不能为空，请传入有效参数！"));
            }
            return;
        }


        // 初始化完成后执行
        ExtensionUtil.runAfterInit(serviceKeeperMaster, callback,new NFunc0() {
            @Override
            public void call() {
                try {
                    // The check reuses the notify paths, but only codes that need no remote check
                    // are sent there, with optflag -1.
                    String checkPath = isMailFlag ? "/uns/sdk/login/qr/v1/qrnotify" : "/uns/sdk/login/qr/v1/notify";
                    checkQRCodeRemote(checkPath, qrcode, mailAuthToken, callback);
                } catch (URSException e) {
                    callback.deliverError(e);
                }

            }
        });
    }

    private void pollQRLogin(final String path,
                             final String qrcode,
                             final String token,
                             final int optFlag,
                             final InternalCallback<LoginResult> callback) throws URSException {
        // Wraps the caller's callback. Success of the first request is not passed on but triggers
        // the second one with optflag 9, whose result or error reaches the caller directly. An
        // error from the first request is forwarded.
        sendQRRequest(path, qrcode, token, optFlag, new InternalCallback<LoginResult>(LoginResult.class) {
            @Override
            public void deliverResult(int body, LoginResult result) {
                try {
                    sendQRRequest(path, qrcode, token, 9, callback);
                } catch (URSException e) {
                    e.printStackTrace();
                    callback.deliverError(e);
                }
            }

            @Override
            public void deliverError(URSException e) {
                callback.deliverError(e);
            }
        });
    }

    private void checkQRCodeRemote(String path,
                                   String qrcode,
                                   String token,
                                   final InternalCallback<LoginResult> callback) throws URSException {
        NEQRCodeInfo neQRCodeInfo = new NEQRCodeInfo(qrcode);
        // This is true only for URL codes whose query lacked the uuid and product pair, and these
        // go to the qrCheck endpoint with the URL parameters as headers.
        if (neQRCodeInfo.hasUrl()) {
            XRequest xRequest = new XRequest()
                    .setPath("/uns/sdk/login/qr/v1/qrCheck")
                    .putJsonBody("uuid", neQRCodeInfo.uuid)
                    .putHeader("url", neQRCodeInfo.urlParam)
                    .putHeader("url2", neQRCodeInfo.url2Param)
                    .appendErrorCodes(200, 201)
                    .post();
            httpClient.execute(xRequest, new InternalCallback<JsonObject>(JsonObject.class) {
                @Override
                public void deliverResult(int body, JsonObject result) {
                    // Stores the raw response JSON for sendQRRequest and reports success with a
                    // null result.
                    cacheQRResult(qrcode, result.toString());
                    callback.deliverResult(body, null);
                }

                @Override
                public void deliverError(URSException e) {
                    callback.deliverError(e);
                }
            });
        } else {
            sendQRRequest(path, qrcode, token, -1, callback);
        }
    }

    private void sendQRRequest(String path,
                               String qrcode,
                               String token,
                               int optFlag,
                               InternalCallback<LoginResult> callback) throws URSException {

        // 校验二维码信息
        if (TextUtils.isEmpty(qrcode)) {
            // Problems are thrown rather than delivered, and notifyQRCode, checkQRCodeStatus and
            // pollQRLogin catch them and pass them to the callback.
            throw URSException.create(661009, "二维码内容为空");
        }
        if (TextUtils.isEmpty(token)) {
            throw URSException.create(661009, "");
        }

        NEQRCodeInfo neQRCodeInfo = new NEQRCodeInfo(qrcode);
        // For example, for a URL code checked earlier, the cached qrCheck JSON is parsed for
        // qrProduct and uuid. If no check was cached, the lookup yields null, the info stays
        // invalid and error 661009 is thrown below.
        if (neQRCodeInfo.hasUrl()) {
            neQRCodeInfo = new NEQRCodeInfo(getCachedQRResult(qrcode));
        }

        if (!neQRCodeInfo.isValid()) {
            throw URSException.create(661009, "" + qrcode);
        }

        String qrProduct = neQRCodeInfo.qrProduct;
        String uuid = neQRCodeInfo.uuid;
        if (!CommonUtil.allNotEmpty(qrProduct, uuid)) {
            throw URSException.create(661009, "二维码内容无效:" + qrcode);
        }

        XRequest xRequest = new XRequest()
                .setPath(path)
                .appendErrorCodes(200, 201)
                .putJsonBody("token", token)
                .post();
        xRequest.putJsonBody("token", token);
        // userip falls back to an empty string when the device module or its information cannot be
        // read.
        String userIp = "";
        try {
            userIp = ExtensionUtil.getDeviceModule(serviceKeeperMaster).getDeviceInformation().getLocalIp();
        } catch (Exception e) {
            // ignore
        }
        // authflag is always 0 here, while optflag is 0 or 9 from pollQRLogin and -1 from
        // checkQRCodeRemote.
        xRequest.putJsonBody("authflag", 0);
        xRequest.putJsonBody("qrProduct", qrProduct);
        xRequest.putJsonBody("uuid", uuid);
        xRequest.putJsonBody("userip", userIp);
        xRequest.putJsonBody("optflag", optFlag);
        httpClient.execute(xRequest, callback);
    }

    /**
     * The lifecycle hooks do nothing, and the only shared state is the static cache.
     */
    @Override
    public void onEnable() {

    }

    @Override
    public void onDisable() {

    }
}
