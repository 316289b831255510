/*
 * Wraps the WeChat open API: the constructor creates the API client for the configured app id and
 * registers the app, getSdkObject hands out that client, and release unregisters the app.
 */
package com.netease.urs.android.accountmanager.sdk.impl;

import android.content.Context;

import com.netease.urs.android.accountmanager.sdk.SdkConfig;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXSdk extends AbstraceSdk {

    private final IWXAPI api;

    public WXSdk(Context context, SdkConfig config) {
        super(context, config);
        // config must be non-null here, and its app id is used both to create the client and to
        // register it.
        api = WXAPIFactory.createWXAPI(context, config.getAppId());
        api.registerApp(config.getAppId());
    }

    @Override
    public Object getSdkObject() {
        return api;
    }

    @Override
    public void release() {
        api.unregisterApp();
    }

    @Override
    public int getSdkType() {
        return TYPE_WECHAT;
    }
}
