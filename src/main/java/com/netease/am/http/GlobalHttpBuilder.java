/*
 * A named registry of shared HTTP defaults. An instance holds default sync and async builders, an
 * HttpConfig and a retry helper. save stores it in a static map under a key, and obtain later
 * looks it up by that key. AsyncCommsBuilder reads the default async builder when constructed and
 * takes a config copy in create.
 */
package com.netease.am.http;

import com.netease.am.expose.Reserved;
import com.netease.urs.android.http.HttpConfig;

import java.util.HashMap;

/**
 * 创建特定于某一application的一个特定http builder<br/>
 */
public class GlobalHttpBuilder implements Reserved {

    private SyncCommsBuilder defSyncCommsBuilder;

    private AsyncCommsBuilder defAsyncCommsBuilder;

    private HttpRetryHelper httpRetryHelper;

    /**
     * Public, so it can also be read or assigned directly, bypassing the copy that getHttpConfig
     * makes.
     */
    public HttpConfig httpConfig;

    /**
     * Static and shared by every instance. clear empties it for all keys at once.
     */
    private final static HashMap<String, GlobalHttpBuilder> sHttpBuilders = new HashMap<>();

    public static void clear() {
        sHttpBuilders.clear();
    }

    public static GlobalHttpBuilder obtain(String key) {
        // Returns null for a key that was never saved or was removed by clear.
        return sHttpBuilders.get(key);
    }

    public AsyncCommsBuilder getDefAsyncCommsBuilder() {
        return defAsyncCommsBuilder;
    }

    public SyncCommsBuilder getDefSyncCommsBuilder() {
        return defSyncCommsBuilder;
    }

    public HttpConfig getHttpConfig() {
        // Returns the result of clone() rather than the stored reference. A null config yields
        // null.
        return httpConfig == null ? null : httpConfig.clone();
    }

    public HttpRetryHelper getHttpRetryHelper() {
        return httpRetryHelper == null ? null : httpRetryHelper.clone();
    }

    /**
     * 为接下来所有的请求进行设置
     *
     * @param key key
     */
    public void save(String key) {
        // Does not replace: an existing registration under the same key is kept.
        save(key, false);
    }

    /**
     * 设置一组应该置于某一builder中的异步builder
     *
     * @param builder 异步builder
     * @return builder本身
     */
    public GlobalHttpBuilder setDefAsyncCommsBuilder(AsyncCommsBuilder builder) {
        defAsyncCommsBuilder = builder;
        return this;
    }

    /**
     * 设置一组应该置于某一builder中的同步builder
     *
     * @param builder 同步builder
     * @return builder本身
     */
    public GlobalHttpBuilder setDefSyncCommsBuilder(SyncCommsBuilder builder) {
        defSyncCommsBuilder = builder;
        return this;
    }

    /**
     * 设置一组应该置于某一builder中的httpConfig
     *
     * @param httpConfig 配置
     * @return builder本身
     */
    public GlobalHttpBuilder setHttpConfig(HttpConfig httpConfig) {
        this.httpConfig = httpConfig;
        return this;
    }

    /**
     * 设置一组应该置于某一builder中的http重复策略
     *
     * @param httpRetryHelper 重试策略
     * @return builder本身
     */
    public GlobalHttpBuilder setHttpRetryHelper(HttpRetryHelper httpRetryHelper) {
        this.httpRetryHelper = httpRetryHelper;
        return this;
    }

    /**
     * 设置保存
     *
     * @param key     关键字
     * @param replace 如果这个关键字已经有一个builder, 是否需要replace
     */
    public void save(String key, boolean replace) {
        // First save wins unless replace is true. For example, after A.save("k") and then
        // B.save("k"), obtain("k") still returns A; B.save("k", true) swaps in B.
        if (replace || sHttpBuilders.get(key) == null) {
            GlobalHttpBuilder.sHttpBuilders.put(key, this);
        }
    }
}
