/*
 * Pairs a proxy object with the unique id it is kept under, so that a proxy keeper can hand the
 * proxy out; both are fixed when it is built.
 */
package com.netease.android.extension.servicekeeper.service.proxy;

public class ProxyService<T> implements IProxyService<T> {

    private final ProxyServiceUniqueId<T> uniqueId;
    private final T proxy;

    public ProxyService(ProxyServiceUniqueId<T> uniqueId, T proxy) {
        this.uniqueId = uniqueId;
        this.proxy = proxy;
    }

    @Override
    public ProxyServiceUniqueId<T> getUniqueId() {
        return uniqueId;
    }

    @Override
    public T getProxy() {
        return proxy;
    }

    /**
     * Registering and unregistering need no setup or teardown, because the proxy is held exactly
     * as it was given.
     */
    @Override
    public void onRegister() {
    }

    @Override
    public void onUnregister() {
    }
}
