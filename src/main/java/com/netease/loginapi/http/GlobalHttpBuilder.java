/*
 * Registry of named HTTP setups held in one static HashMap. A caller fills an instance with a base
 * HttpConfig, a retry helper and default async and sync builders, then saves it under a name.
 * Comms builders created with that name later call obtain to copy the defaults and fetch a cloned
 * config.
 */
package com.netease.loginapi.http;

import com.netease.loginapi.expose.Reserved;
import com.netease.urs.android.http.HttpConfig;

import java.util.HashMap;

/**
 * 按名称保存的全局Http构建器
 *
 * @see SyncCommsBuilder
 *
 */
public class GlobalHttpBuilder implements Reserved {

    /**
     * Public, so it can be assigned directly; getHttpConfig still returns only clones of it.
     */
    public HttpConfig httpConfig;
    private HttpRetryHelper httpRetryHelper;
    
    private AsyncCommsBuilder defAsyncCommsBuilder;
    private SyncCommsBuilder defSyncCommsBuilder;
    
    /**
     * Returns null when nothing has been saved under the key.
     */
    public static GlobalHttpBuilder obtain(String key) {
        return sHttpBuilders.get(key);
    }

    public GlobalHttpBuilder() {}

    public HttpConfig getHttpConfig() {
        // Each call returns a new clone, so a caller can change its copy without touching the
        // stored config; the setter, however, stores the given object itself.
        return httpConfig == null ? null : httpConfig.clone();
    }

    public GlobalHttpBuilder setHttpConfig(HttpConfig httpConfig) {
        this.httpConfig = httpConfig;
        return this;
    }

    public AsyncCommsBuilder getDefAsyncCommsBuilder() {
        return defAsyncCommsBuilder;
    }

    public GlobalHttpBuilder setDefAsyncCommsBuilder(AsyncCommsBuilder defAsyncCommsBuilder) {
        this.defAsyncCommsBuilder = defAsyncCommsBuilder;
        return this;
    }

    public SyncCommsBuilder getDefSyncCommsBuilder() {
        return defSyncCommsBuilder;
    }

    public GlobalHttpBuilder setDefSyncCommsBuilder(SyncCommsBuilder defSyncCommsBuilder) {
        this.defSyncCommsBuilder = defSyncCommsBuilder;
        return this;
    }

    public HttpRetryHelper getHttpRetryHelper() {
        // Like getHttpConfig, it hands out a clone each time, or null when none is set.
        return httpRetryHelper == null ? null : httpRetryHelper.clone();
    }

    public GlobalHttpBuilder setHttpRetryHelper(HttpRetryHelper httpRetryHelper) {
        this.httpRetryHelper = httpRetryHelper;
        return this;
    }

    public void save(String key) {
        // Keeps any builder already saved under the key.
        save(key, false);
    }

    /** 已有同名构建器时，除非force为true，否则不覆盖 */
    public void save(String key, boolean force) {
        // For example, save("a") with builder X and then save("a") with Y keeps X, while save("a",
        // true) with Y replaces it.
        if (!force && sHttpBuilders.get(key) != null)
            return;

        sHttpBuilders.put(key, this);
    }

    public static void clear() {
        // Removes every registration; builders that already copied defaults keep their copies.
        sHttpBuilders.clear();
    }

    private static HashMap<String, GlobalHttpBuilder> sHttpBuilders = new HashMap<String, GlobalHttpBuilder>();
}
