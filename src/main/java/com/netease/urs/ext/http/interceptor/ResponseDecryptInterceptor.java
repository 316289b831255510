/*
 * Unwraps the server's JSON envelope after the rest of the chain returns. The stream is parsed
 * into ResponseData, and a success or an expected error code yields the decrypted or plain data as
 * the response body, with the result code as status. Other codes raise a URSException with the
 * server message, and code 12025 first notifies login-result observers and clears the cached app
 * id. Responses for the tracking URL skip all of this.
 */
package com.netease.urs.ext.http.interceptor;

import android.text.TextUtils;

import com.netease.android.extension.func.NFunc0R;
import com.netease.android.extension.servicekeeper.master.IServiceKeeperMaster;
import com.netease.android.extension.servicekeeper.service.IServiceTick;
import com.netease.android.extension.servicekeeper.service.observable.IObservableService;
import com.netease.urs.ServiceController;
import com.netease.urs.err.URSException;
import com.netease.urs.ext.http.ResponseData;
import com.netease.urs.ext.http.XRequest;
import com.netease.urs.ext.http.XResponse;
import com.netease.urs.ext.http.chain.Chain;
import com.netease.urs.modules.sdkinit.ISDKInitApi;
import com.netease.urs.modules.security.ISecurityModule;
import com.netease.urs.utils.CommonUtil;
import com.netease.urs.utils.ExtensionUtil;
import com.netease.urs.utils.GsonHelper;
import com.netease.urs.utils.LogcatUtils;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class ResponseDecryptInterceptor extends SkmInterceptor {

    public ResponseDecryptInterceptor(IServiceKeeperMaster master) {
        super(master);
    }

    @Override
    public XResponse intercept(Chain chain) throws Exception {
        XRequest request = chain.request();
        XResponse response = chain.proceed(request);
        // This is a prefix match, so the tracking URL with a query string is also returned
        // unparsed.
        if(request.getUri().toString().startsWith("https://fl.login.example/track/__utm.gif")) {
            return response;
        }
        InputStream stream = response.getStream();
        // The whole stream is consumed here, so afterwards the body is only available through
        // setBody.
        ResponseData responseData = GsonHelper.INSTANCE.responseDataGson.get()
                .fromJson(new InputStreamReader(stream, StandardCharsets.UTF_8), ResponseData.class);
        final int resultCode = responseData.getResultCode();
        final IServiceKeeperMaster master = getMaster();
        // Codes listed in the request's error codes are treated like 200, so callers receive the
        // body for them instead of an exception.
        if (resultCode == 200 || CommonUtil.containsInt(resultCode, request.getErrorCodes())) {
            ISecurityModule securityModule = ExtensionUtil.getSecurityModule(master);
            String data = responseData.getData();

            // Encrypted responses are decrypted with the key and iv; otherwise the data itself
            // becomes the body.
            String body = responseData.isEncrypted() ? securityModule.decryptSm4(responseData.getKey(), responseData.getIv(), data) : data;
            response.setBody(body);

            LogcatUtils.debugLazy(new NFunc0R<String>() {
                @Override
                public String call() {
                    return "接口返回..." + response.getRequest().getPath() + "..." + response.getBody();
                }
            });

            // The status becomes the envelope's result code, not the HTTP code, so callers can
            // tell 200 from an accepted error code.
            response.setStatusCode(resultCode);
            return response;
        } else {
            if(12025 == resultCode) {
                IServiceTick token = master.obtainServiceOrNull(ServiceController.Service.loginResultObservableSuid);
                ISDKInitApi sdkInitModule = master.obtainProxyOrNull(ServiceController.Service.sdkInitModuleSuid);
                try {
                    ((IObservableService) token).send(null);
                    sdkInitModule.clearAppId();
                } catch (Exception ignored){}
            }

            String msg = responseData.getMessage();
            // A null or empty server message is replaced by a generic failure text.
            throw URSException.create(resultCode, request.getUri().getPath(),
                    TextUtils.isEmpty(msg) ? "接口请求失败" : msg, responseData.getErrorStyle());
        }
    }
}
