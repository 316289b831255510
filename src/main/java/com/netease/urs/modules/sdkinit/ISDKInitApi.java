package com.netease.urs.modules.sdkinit;

import com.netease.urs.export.URSCallback;

/**
 * Init contract. An empty or missing appId means the SDK is not initialized.
 */
public interface ISDKInitApi {
    /**
     * 初始化
     *
     * @param callback 回调
     */
    void ensureInit(URSCallback<String> callback);

    /**
     * 清除appId信息
     */
    void clearAppId();

    /**
     * 获取当前初始化的appId
     *
     * @return String
     */
    String getAppIdFromCache();

    /**
     * 当前是否已经初始化过
     *
     * @return boolean ：是否已经初始化过
     */
    boolean isInited();
}
