/*
 * Builds blocking HTTP calls. The constructor seeds settings from the named global's default async
 * builder when that global exists, and create() pairs this builder with the global HTTP config, or
 * with null when none is saved.
 */
package com.netease.am.http;

import com.netease.am.http.impl.URSHttpComms;

/**
 * 同步请求构造器
 */
public class SyncCommsBuilder extends HttpCommsBuilder<HttpComms, SyncCommsBuilder> {

    public SyncCommsBuilder(String name) {
        super(name);

        GlobalHttpBuilder globalBuilder = getGlobalHttpBuilder();
        if (globalBuilder != null) {
            copyFrom(globalBuilder.getDefAsyncCommsBuilder());
        }
    }

    @Override
    public HttpComms create() {
        GlobalHttpBuilder builder = GlobalHttpBuilder.obtain(getHttpGlobalBuilderName());
        return new URSHttpComms(builder == null ? null : builder.getHttpConfig(), this);
    }
}
