/*
 * Drives Weibo login through the Weibo SDK: the constructor registers the app, authorize starts
 * the SDK flow, and onActivityResult feeds the SSO result back into the SDK so its listener fires.
 * Each SDK callback becomes an AuthResult handed to postResult; on success the result carries both
 * the token string and the full token object.
 */
package com.netease.urs.modules.login.auth.sina;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.netease.urs.err.URSException;
import com.netease.urs.modules.login.auth.AbstractAuthorizer;
import com.netease.urs.modules.login.auth.AuthResult;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.SdkListener;
import com.sina.weibo.sdk.openapi.WBAPIFactory;

import java.lang.ref.WeakReference;

public class SineWBAuthorizer extends AbstractAuthorizer<SinaWeiboAuthConfig> {

    private final IWBAPI wbApi;
    /**
     * Weak so that a pending login does not keep the launching activity alive; authorize sets it
     * and onActivityResult reads it.
     */
    private WeakReference<Activity> activityRef;

    public SineWBAuthorizer(Context context, SinaWeiboAuthConfig config, Handler handler) {
        super(config, handler);
        AuthInfo authInfo = new AuthInfo(context, config.getAppKey(), config.getRedirectURL(), config.getScope());
        wbApi = WBAPIFactory.createWBAPI(context);
        // Registration reports back asynchronously, and only failure produces a result (error
        // 662030); success is silent.
        wbApi.registerApp(context, authInfo, new SdkListener() {
            @Override
            public void onInitFailure(Exception e) {
                postResult(AuthResult.failure(URSException.create(662030, "新浪微博SDK初始化失败", e)));
            }

            @Override
            public void onInitSuccess() {
            }
        });
    }

    @Override
    public void authorize(Activity activity, String... state) {
        activityRef = new WeakReference<Activity>(activity);
        // Each listener branch posts exactly one result: cancel gives 662032, an error gives
        // 662031 with the SDK message, and completion gives success or 662033.
        wbApi.authorize(activity, new WbAuthListener() {
            @Override
            public void onCancel() {
                postResult(AuthResult.failure(URSException.create(662032, "新浪微博授权取消")));
            }

            @Override
            public void onError(UiError error) {
                postResult(AuthResult.failure(URSException.create(662031, "新浪微博授权失败 : " + error.errorMessage)));
            }

            @Override
            public void onComplete(Oauth2AccessToken oauth2AccessToken) {
                // A completed flow can still return an expired or empty session, which is reported
                // as a failure rather than a success.
                if (oauth2AccessToken.isSessionValid()) {
                    postResult(AuthResult.success(oauth2AccessToken.getAccessToken(), oauth2AccessToken));
                } else {
                    postResult(AuthResult.failure(URSException.create(662033, "新浪微博授权token无效")));
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // SSO 授权回调
        if (activityRef != null) {
            Activity activity = activityRef.get();
            if (activity != null && wbApi != null) {
                wbApi.authorizeCallback(activity, requestCode, resultCode, data);
            }
        }
    }
}
