package com.netease.android.extension.servicekeeper.service.proxy;

import com.netease.android.extension.servicekeeper.service.IServiceTick;

/**
 * A service that hands out one object, the proxy.
 */
public interface IProxyService<T> extends IServiceTick<ProxyServiceUniqueId<T>> {

    T getProxy();
}
