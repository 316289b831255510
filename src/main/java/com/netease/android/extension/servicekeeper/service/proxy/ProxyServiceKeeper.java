/*
 * Hands out the proxy object held by the IProxyService registered under a ProxyServiceUniqueId,
 * typed as the id's parameter T. obtainProxy ends a failed lookup in SDKServiceNotFoundException.
 * obtainProxyOrNull logs and returns null, both when no service exists and when getProxy throws.
 */
package com.netease.android.extension.servicekeeper.service.proxy;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.netease.android.extension.servicekeeper.error.SDKServiceNotFoundException;
import com.netease.android.extension.servicekeeper.keeper.AbstractServiceKeeper;
import com.netease.android.extension.util.ELog;

public class ProxyServiceKeeper extends AbstractServiceKeeper<ProxyServiceUniqueId, IProxyService> implements IProxyServiceKeeper {

    @NonNull
    @Override
    public <T> T obtainProxy(@NonNull ProxyServiceUniqueId<T> uniqueId) throws SDKServiceNotFoundException {
        IProxyService service = getServiceOrThrow(uniqueId, "obtainProxy");
        if (service == null) {
            throw new SDKServiceNotFoundException("[" + ProxyServiceKeeper.class.getSimpleName() + "]"
                    + "obtainProxy, the service uniqueId " + uniqueId + " is not found !");
        }

        // The cast to T is unchecked under erasure, so a wrong type only fails where the caller
        // uses the value.
        return (T) service.getProxy();
    }

    @Nullable
    @Override
    public <T> T obtainProxyOrNull(@NonNull ProxyServiceUniqueId<T> uniqueId) {
        IProxyService service = getServiceOrNull(uniqueId);
        if (service == null) {
            ELog.e("[" + ProxyServiceKeeper.class.getSimpleName() + "]"
                    + "obtainProxyOrNull, the service uniqueId " + uniqueId + " is not found !");
            return null;
        }

        T proxy = null;
        // Any Throwable from getProxy is caught, logged and turned into a null result.
        try {
            proxy = (T) service.getProxy();
        } catch (Throwable e) {
            ELog.e("[" + ProxyServiceKeeper.class.getSimpleName() + "]"
                    + "obtainProxyOrNull, the service uniqueId " + uniqueId + " proxy cast error !");
        }

        return proxy;
    }

}
