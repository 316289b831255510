/*
 * Sends the scanned QR code content and a token to the server as a pre-task, then logs the reply
 * and discards it. The constructor stores both values. execute builds a POST to the qrcodenotify
 * service, treats only HTTP 200 and 201 as accepted, and maps the body to QRNotifyResponse with
 * the default reader.
 */
package com.netease.loginapi.impl.task;

import com.netease.loginapi.NEConfig;
import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.http.AbstractPretask;
import com.netease.loginapi.http.PretaskException;
import com.netease.loginapi.http.URSHttp;
import com.netease.loginapi.impl.reader.DefaultResponseReader;
import com.netease.loginapi.http.tool.HttpUtil;
import com.netease.loginapi.library.vo.export.QRNotifyRequest;
import com.netease.loginapi.library.vo.export.QRNotifyResponse;
import com.netease.loginapi.util.DebugLog;
import com.netease.urs.android.http.HttpMethod;

import java.net.HttpURLConnection;

/**
 * 二维码验证预处理任务
 */
public class QRPreAuthTask extends AbstractPretask {

    /** 二维码原始扫码结果 */
    private String mQRScanResult;
    /** 授权令牌 */
    private String mToken;

    public QRPreAuthTask(String scanResult, String token, NEConfig config) {
        super(config);
        this.mQRScanResult = scanResult;
        this.mToken = token;
    }

    @Override
    public Object execute() throws PretaskException {
        try {
            QRNotifyRequest request = new QRNotifyRequest(mQRScanResult, mToken, 0, mConfig);
            // The request goes out synchronously on the calling thread, so execute blocks until
            // the server answers or the call fails.
            QRNotifyResponse notifyResponse = (QRNotifyResponse) URSHttp.sync()
                    .setAcceptCode(HttpURLConnection.HTTP_OK, HttpURLConnection.HTTP_CREATED)
                    .setResponseReader(new DefaultResponseReader())
                    .want(QRNotifyResponse.class)
                    .read(HttpMethod.POST, HttpUtil.buildUrl("/services/qrcodenotify"), request);
            // The reply's code and message are only logged. A non-success code in the body does
            // not stop the task from finishing normally.
            DebugLog.log("QR Pre Auth Done:[%s]%s",
                    Integer.valueOf(notifyResponse.getCode()), notifyResponse.getMessage());
            // Callers get no result object. Success shows only as a return without an exception.
            return null;
        } catch (Exception e) {
            // Every Exception from building, sending or parsing the request is converted with
            // URSException.from and rethrown.
            throw URSException.from(e);
        }
    }

    @Override
    public URSAPI getAPI() {
        return URSAPI.QR_AUTH_VERIFY;
    }
}
