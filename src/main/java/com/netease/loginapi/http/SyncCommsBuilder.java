/*
 * Builder for synchronous requests. The constructor seeds its settings from the named global
 * builder's default async builder, and create looks that global builder up again to take its
 * HttpConfig.
 */
package com.netease.loginapi.http;

import com.netease.loginapi.http.impl.HttpCommsConfig;
import com.netease.urs.android.http.HttpConfig;

/**
 * 同步HTTP请求配置
 *
 */
public class SyncCommsBuilder extends HttpCommsBuilder<HttpComms, SyncCommsBuilder> {

    public SyncCommsBuilder(String httpGlobalBuilderName) {
        super(httpGlobalBuilderName);
        GlobalHttpBuilder globalBuilder = getGlobalHttpBuilder();
        if (globalBuilder != null) {
            copyFrom(globalBuilder.getDefAsyncCommsBuilder());
        }
    }

    @Override
    public HttpComms create() {
        GlobalHttpBuilder globalHttpBuilder = GlobalHttpBuilder.obtain(getHttpGlobalBuilderName());
        HttpConfig httpConfig = null;
        if (globalHttpBuilder != null) {
            httpConfig = globalHttpBuilder.getHttpConfig();
        }
        // httpConfig stays null when no global builder is saved under the name.
        return new HttpCommsConfig(httpConfig, this);
    }
}
