/*
 * Collects the options for one API object: callback, config, tag, progress, a minimum interval,
 * and a flag that keeps global error handlers out. The URSInstance is looked up once by product
 * key at construction, and build passes the builder itself, not a copy, to URSdkImpl. Every option
 * setter except setCallback returns this for chaining.
 */
package com.netease.loginapi.expose;

import android.content.Context;

import com.netease.loginapi.INELoginAPI;
import com.netease.loginapi.NEConfig;
import com.netease.am.expose.Progress;
import com.netease.loginapi.NELoginAPIFactory;
import com.netease.loginapi.URSdkImpl;
import com.netease.urs.URSInstance;

import java.util.concurrent.TimeUnit;

public class URSAPIBuilder {

    private final Context appContext;

    private URSAPICallback mCallback;

    private NEConfig mConfig;

    private final URSInstance mURSInstance;

    /**
     * Milliseconds; stays 0 until setMinInterval is called.
     */
    private int minInterval;

    /**
     * When set, CompatCallback skips both global error handlers and goes straight to the callback.
     */
    private boolean isInterruptErrorDisallowed;

    private Progress progress;

    private Object tag;

    public URSAPIBuilder(Context appContext, URSAPICallback mCallback,
            String productKey) {
        super();
        this.appContext = appContext;
        this.mCallback = mCallback;
        // Resolved only here, from the product key given to the constructor.
        this.mURSInstance = NELoginAPIFactory.instances.get(productKey);
    }

    public INELoginAPI build() {
        return new URSdkImpl(appContext, this);
    }

    public URSAPIBuilder config(NEConfig config) {
        this.mConfig = config;
        return this;
    }

    public URSAPIBuilder disallowInterceptError() {
        isInterruptErrorDisallowed = true;
        return this;
    }

    public URSAPICallback getCallback() {
        return mCallback;
    }

    public NEConfig getConfig() {
        return mConfig;
    }

    public URSInstance getDavinciInstance() {
        return mURSInstance;
    }

    public int getMinInterval() {
        return minInterval;
    }

    public Progress getProgress() {
        return progress;
    }

    public Object getTag() {
        return tag;
    }

    public boolean isInterruptErrorDisallowed() {
        return isInterruptErrorDisallowed;
    }

    public void setCallback(URSAPICallback mCallback) {
        this.mCallback = mCallback;
    }

    public URSAPIBuilder setMinInterval(int interval, TimeUnit unit) {
        // Converted to milliseconds, so (2, SECONDS) stores 2000; the int cast keeps only the low
        // 32 bits of very long durations.
        this.minInterval = (int) unit.toMillis(interval);
        return this;
    }

    public URSAPIBuilder setProgress(Progress progress) {
        this.progress = progress;
        return this;
    }

    public URSAPIBuilder setTag(Object tag) {
        this.tag = tag;
        return this;
    }

}
