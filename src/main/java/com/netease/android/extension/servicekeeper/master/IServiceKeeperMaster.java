package com.netease.android.extension.servicekeeper.master;

import com.netease.android.extension.servicekeeper.controller.IServiceKeeperController;
import com.netease.android.extension.servicekeeper.service.proxy.ProxyServiceUniqueId;

/**
 * The service keeper an SDK instance and its modules work with.
 */
public interface IServiceKeeperMaster extends IServiceKeeperController {

    /**
     * The proxy of the service registered under uniqueId, or null.
     */
    <T> T obtainProxyOrNull(ProxyServiceUniqueId<T> uniqueId);
}
