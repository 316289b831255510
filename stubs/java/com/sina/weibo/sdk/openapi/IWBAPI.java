package com.sina.weibo.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WbAuthListener;

/**
 * Stand-in for the Weibo SDK's API (the served package can't load on a JVM host); see WBAPIFactory.
 */
public interface IWBAPI {

    void registerApp(Context context, AuthInfo authInfo, SdkListener listener);

    void authorize(Activity activity, WbAuthListener listener);

    void authorizeCallback(Activity activity, int requestCode, int resultCode, Intent data);
}
