/*
 * Runs WeChat login in two phases. First, authorize sends a SendAuth request with a random or
 * caller-given state. When the WeChat app returns, handleIntent wraps the activity's handler in a
 * state check before the SDK dispatches the response. The activity then passes the returned code
 * to requestAccessToken, whose AsyncTask exchanges it for an access token off the main thread and
 * posts a WXAuthResult or a failure on the main thread. pendingState is the state shared between
 * the request and the check, and it is cleared after one successful response.
 */
package com.netease.urs.modules.login.auth.wx;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.netease.mam.agent.android.instrumentation.HttpInstrumentation;
import com.netease.urs.android.accountmanager.AppEnv;
import com.netease.urs.err.URSException;
import com.netease.urs.modules.login.auth.AbstractAuthorizer;
import com.netease.urs.modules.login.auth.AuthAccessToken;
import com.netease.urs.modules.login.auth.AuthResult;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.nio.charset.StandardCharsets;


/**
 * 微信登陆授权
 */
public class WXAuthorizer extends AbstractAuthorizer<WXAuthConfig> {

    private final IWXAPI wxApi;
    private final SecureRandom stateRandom = new SecureRandom();
    /**
     * Volatile because authorize writes it and the response dispatch reads and clears it; null
     * means no request is waiting.
     */
    private volatile String pendingState;

    public WXAuthorizer(Context applicationContext, WXAuthConfig config, Handler handler) {
        super(config, handler);
        wxApi = WXAPIFactory.createWXAPI(applicationContext, config.getAppKey());
        wxApi.registerApp(config.getAppKey());
    }

    @Override
    public void authorize(Activity activity, String... state) {
        // A non-empty first argument is used as is; otherwise 130 random bits are written in base
        // 32, giving at most 26 characters (130 / 5 = 26).
        String wxState = null != state && state.length > 0 && !TextUtils.isEmpty(state[0])
                ? state[0] : new BigInteger(130, stateRandom).toString(32);
        if (wxApi.isWXAppInstalled()) {
            // Saved only when the request is actually sent, so a missing WeChat app leaves no
            // expected state behind.
            pendingState = wxState;
            SendAuth.Req req = new SendAuth.Req();
            req.state = wxState;
            req.scope = getScope();
            wxApi.sendReq(req);
        } else {
            postResult(AuthResult.failure(URSException.create(662010, "微信未安装")));
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        wxApi.unregisterApp();
    }

    public void handleIntent(Intent intent, IWXAPIEventHandler eventHandler) {
        wxApi.handleIntent(intent, stateCheckingHandler(eventHandler));
    }

    private IWXAPIEventHandler stateCheckingHandler(final IWXAPIEventHandler eventHandler) {
        return new IWXAPIEventHandler() {
            @Override
            public void onReq(BaseReq baseReq) {
                eventHandler.onReq(baseReq);
            }

            @Override
            public void onResp(BaseResp baseResp) {
                // Only successful auth responses are checked; errors and other response types pass
                // through unchanged.
                if (baseResp instanceof SendAuth.Resp && baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
                    String expected = pendingState;
                    // Cleared before the comparison, so a second successful response for the same
                    // request finds null and is denied.
                    pendingState = null;
                    if (expected == null || !expected.equals(((SendAuth.Resp) baseResp).state)) {
                        // Rewriting the code makes the handler's onResp take its failure path
                        // instead of exchanging the code.
                        baseResp.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
                    }
                }
                eventHandler.onResp(baseResp);
            }
        };
    }

    public void requestAccessToken(String code) {
        // execute receives no parameters; the code travels in the task's field instead.
        new AccessTokenTask(code).execute();
    }

    private void deliverResult(WXAuthResult result) {
        postResult(result);
    }

    private void reportFailure(int exceptionCode, String exceptionMessage) {
        reportException(URSException.create(exceptionCode, exceptionMessage));
    }

    private void reportException(URSException exception) {
        postResult(AuthResult.failure(exception));
    }

    private class AccessTokenTask extends AsyncTask<String, Void, String> {
        private final String authCode;
        /**
         * Set on the background thread and read in onPostExecute, which AsyncTask runs after
         * doInBackground finishes.
         */
        private Exception error;

        public AccessTokenTask(String authCode) {
            this.authCode = authCode;
        }

        @Override
        protected String doInBackground(String... params) {
            HttpURLConnection conn = null;
            InputStream is = null;
            BufferedReader reader = null;
            String text = null;
            try {
                // The app key, secret and one-time code go into the query string of a GET, and the
                // resulting address is passed through AppEnv.serverUrl before use.
                URL url = new URL(AppEnv.serverUrl(String.format("https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code",
                        getAppKey(), getAppSecret(), authCode)));
                conn = (HttpURLConnection) HttpInstrumentation.openConnection(url);
                conn.setAllowUserInteraction(false);
                conn.setInstanceFollowRedirects(true);
                conn.setRequestMethod("GET");
                conn.connect();
                // A non-200 status leaves text null, which onPostExecute reports as an empty
                // response.
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    is = conn.getInputStream();
                    reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.ISO_8859_1), 8);
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line).append("\n");
                    }
                    text = sb.toString();
                }
            } catch (Exception e) {
                error = e;
            } finally {
                // Each resource is closed in its own try so that a failing close does not skip the
                // later ones; the reader goes first because it wraps the stream.
                try {
                    if (reader != null) {
                        reader.close();
                    }
                } catch (Exception e) {
                }
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return text;
        }

        @Override
        protected void onPostExecute(String response) {
            try {
                // Order matters: a network exception wins over an empty body, and only a non-empty
                // body reaches JSON parsing.
                if (error != null) {
                    reportException(URSException.create(662012, "微信授权异常", error));
                    return;
                }
                if (TextUtils.isEmpty(response)) {
                    reportFailure(662012, "微信授权Response为空");
                    return;
                }
                WechatAccessToken at = WechatAccessToken.parse(response);
                if (at.isValid()) {
                    deliverResult(new WXAuthResult(at.accessToken, at));
                } else {
                    reportFailure(662012, "微信授权token无效:" + response);
                }
            } catch (Exception e) {
                reportException(URSException.create(662012, "微信授权异常", e));
            }
        }
    }
    
    public static class WXAuthResult extends AuthResult {
        public WXAuthResult(String accessToken, Object data) {
            super(accessToken, data);
        }

        @Override
        public AuthAccessToken toAccessToken() {
            // With resultCode 1 and a WechatAccessToken as data, openId fills the token secret
            // slot; any other case uses the base conversion.
            if (resultCode == 1 && data instanceof WechatAccessToken) {
                return new AuthAccessToken().setAccessToken(accessToken).setTokenSecret(((WechatAccessToken) data).openId).setData(data);
            }
            return super.toAccessToken();
        }
    }
}
