package com.sina.weibo.sdk.openapi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.common.UiError;

/**
 * Stand-in for the Weibo SDK (the served package, io.github.sinaweibosdk:core, loads native libraries
 * that no JVM host can load; Weibo sign-in is not rebuilt): authorize opens the Weibo app's sign-in
 * (action {@link #ACTION_AUTHORIZE}, extras appKey, redirectUrl, scope) for a result (request
 * {@link #REQUEST_AUTHORIZE}), and the caller hands that result on (authorizeCallback): RESULT_OK with
 * the extras access_token and expires_in (seconds) completes the sign-in, RESULT_CANCELED cancels it,
 * anything else fails.
 */
public class WBAPIFactory {

    public static final String ACTION_AUTHORIZE = "com.sina.weibo.sdk.action.AUTHORIZE";
    public static final int REQUEST_AUTHORIZE = 32973;

    public static IWBAPI createWBAPI(Context context) {
        return new IWBAPI() {
            private AuthInfo authInfo;
            private WbAuthListener listener;

            @Override
            public void registerApp(Context context, AuthInfo authInfo, SdkListener listener) {
                this.authInfo = authInfo;
                listener.onInitSuccess();
            }

            @Override
            public void authorize(Activity activity, WbAuthListener listener) {
                this.listener = listener;
                Intent intent = new Intent(ACTION_AUTHORIZE);
                if (authInfo != null) {
                    intent.putExtra("appKey", authInfo.appKey).putExtra("redirectUrl", authInfo.redirectUrl).putExtra("scope", authInfo.scope);
                }
                try {
                    activity.startActivityForResult(intent, REQUEST_AUTHORIZE);
                } catch (ActivityNotFoundException e) {
                    this.listener = null;
                    listener.onError(new UiError(-1, "Weibo is not installed"));
                }
            }

            @Override
            public void authorizeCallback(Activity activity, int requestCode, int resultCode, Intent data) {
                WbAuthListener listener = this.listener;
                if (requestCode != REQUEST_AUTHORIZE || listener == null) {
                    return;
                }
                this.listener = null;
                if (resultCode == Activity.RESULT_CANCELED) {
                    listener.onCancel();
                } else if (resultCode != Activity.RESULT_OK || data == null) {
                    listener.onError(new UiError(resultCode, "Weibo sign-in failed"));
                } else {
                    long expiresIn = data.getLongExtra("expires_in", 0);
                    listener.onComplete(new Oauth2AccessToken(data.getStringExtra("access_token"), System.currentTimeMillis() + expiresIn * 1000));
                }
            }
        };
    }
}
