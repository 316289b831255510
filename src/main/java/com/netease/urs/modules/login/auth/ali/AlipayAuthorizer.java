/*
 * Runs Alipay authorization on an AsyncTask and reports the outcome through postResult. authorize
 * builds an authorization string from the config's pid, app id and target id, signs it with the
 * client private key, and starts the task. doInBackground calls AuthTask.authV2 off the main
 * thread. onPostExecute then maps the response or the exception to an AuthResult.
 */
package com.netease.urs.modules.login.auth.ali;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;

import com.alipay.sdk.app.AuthTask;
import com.netease.urs.err.URSException;
import com.netease.urs.modules.login.auth.AbstractAuthorizer;
import com.netease.urs.modules.login.auth.AuthResult;

import java.util.Map;

@SuppressWarnings("unused")
public class AlipayAuthorizer extends AbstractAuthorizer<AlipayAuthConfig> {

    /**
     * Kept here because the base class's config field is private; it is the same object that was
     * passed to super.
     */
    final AlipayAuthConfig config;

    public AlipayAuthorizer(AlipayAuthConfig config, Handler handler) {
        super(config, handler);
        this.config = config;
    }

    @Override
    public void authorize(Activity activity, String... scope) {
        Map<String, String> authInfoMap = OrderInfoUtil2_0.buildAuthInfoMap(config.getPid(), config.getAppId(), config.getTargetId(), true);
        // The final string is the ordered parameters, an ampersand, then the signature.
        String authInfo = OrderInfoUtil2_0.buildOrderParam(authInfoMap) + "&" +
                OrderInfoUtil2_0.getSign(authInfoMap, config.getAlipayPrivateClientKey(), true);
        new AlipayAuthTask(authInfo).execute(activity);
    }

    class AlipayAuthTask extends AsyncTask<Activity, Void, Object> {
        private final String orderInfo;

        public AlipayAuthTask(String authInfo) {
            orderInfo = authInfo;
        }

        @Override
        protected Object doInBackground(Activity... activities) {
            try {
                Activity activity = activities[0];
                AuthTask authTask = new AuthTask(activity);
                Map<String, String> result = authTask.authV2(orderInfo, true);
                return new AlipayAuthResponse(result);
            } catch (Exception e) {
                // Exceptions are returned rather than thrown, so onPostExecute can turn them into
                // failure code 662040.
                return e;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            if (result instanceof Exception) {
                Exception e = ((Exception) result);
                postResult(AuthResult.failure(
                        URSException.create(662040, "支付宝授权登录异常", e)
                ));
            } else if (result instanceof AlipayAuthResponse) {
                AlipayAuthResponse authResult = (AlipayAuthResponse) result;
                if (authResult.isSuccess() && authResult.getToken() != null) {
                    AlipayAccessToken accessToken = authResult.getToken();
                    // Success needs status 9000, a parsed token and result_code 200; the auth code
                    // then becomes the access token and the whole token becomes the data. A
                    // result_code of 300 would instead post a failure with code 300 and the memo.
                    if (authResult.getToken().getResultCode() == 200) {
                        postResult(AuthResult.success(accessToken.getAuthCode(), authResult.getToken()));
                    } else {
                        postResult(AuthResult.failure(
                                URSException.create(accessToken.getResultCode(), authResult.getMemo())
                        ));
                    }
                } else {
                    // Covers a non-9000 status or a token that was not parsed. For example, a null
                    // map from authV2 gives status 0 and a null memo, so the message ends in "0 :
                    // null".
                    postResult(
                            AuthResult.failure(
                                    URSException.create(662040, "支付宝授权登录失败：" + authResult.getStatusCode() + " : " + authResult.getMemo())
                            )
                    );
                }
            }
        }
    }
}
