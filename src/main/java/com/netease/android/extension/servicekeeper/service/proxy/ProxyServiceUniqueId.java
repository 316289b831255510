package com.netease.android.extension.servicekeeper.service.proxy;

import com.netease.android.extension.servicekeeper.id.AbstractServiceUniqueId;

/**
 * Unique id of a proxy service whose proxy is a T.
 */
public class ProxyServiceUniqueId<T> extends AbstractServiceUniqueId<IProxyServiceKeeper> {

    public ProxyServiceUniqueId(String name) {
        super(name);
    }
}
