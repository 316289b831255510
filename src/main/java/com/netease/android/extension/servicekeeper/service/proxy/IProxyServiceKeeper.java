/*
 * Declares a keeper for proxy services keyed by ProxyServiceUniqueId; obtainProxy returns the
 * typed proxy for an id or throws SDKServiceNotFoundException, while obtainProxyOrNull declares no
 * checked exception.
 */
package com.netease.android.extension.servicekeeper.service.proxy;

import com.netease.android.extension.servicekeeper.error.SDKServiceNotFoundException;
import com.netease.android.extension.servicekeeper.keeper.IServiceKeeper;

public interface IProxyServiceKeeper extends IServiceKeeper<ProxyServiceUniqueId, IProxyService> {

    <T> T obtainProxy(ProxyServiceUniqueId<T> uniqueId) throws SDKServiceNotFoundException;

    <T> T obtainProxyOrNull(ProxyServiceUniqueId<T> uniqueId);
}
