package com.netease.android.extension.servicekeeper.controller;

import android.content.Context;

import com.netease.android.extension.servicekeeper.error.SDKServiceAlreadyRegisteredException;
import com.netease.android.extension.servicekeeper.id.IServiceUniqueId;
import com.netease.android.extension.servicekeeper.keeper.IServiceKeeper;
import com.netease.android.extension.servicekeeper.master.IServiceKeeperMaster;
import com.netease.android.extension.servicekeeper.service.IServiceTick;
import com.netease.android.extension.servicekeeper.service.observable.ObservableServiceKeeper;
import com.netease.android.extension.servicekeeper.service.observable.ObservableServiceUniqueId;
import com.netease.android.extension.servicekeeper.service.proxy.ProxyServiceKeeper;
import com.netease.android.extension.servicekeeper.service.proxy.ProxyServiceUniqueId;

/**
 * The local service keeper of one SDK instance: proxy services and observable services, each kind
 * in its own keeper, chosen by the unique id's class. It is its own master; services shared with
 * other processes (IPC) are not part of this build, so onIPCConnected is only a hook.
 */
public class ServiceKeeperController implements IServiceKeeperMaster {

    private final ProxyServiceKeeper proxyServiceKeeper = new ProxyServiceKeeper();
    private final ObservableServiceKeeper observableServiceKeeper = new ObservableServiceKeeper();

    /**
     * @param name names this controller among the controllers of a process
     */
    public ServiceKeeperController(Context context, String name) {
        proxyServiceKeeper.injectServiceKeeperController(this);
        observableServiceKeeper.injectServiceKeeperController(this);
    }

    public void onIPCConnected() {
    }

    private IServiceKeeper keeperOf(IServiceUniqueId uniqueId) {
        if (uniqueId instanceof ProxyServiceUniqueId) {
            return proxyServiceKeeper;
        }
        if (uniqueId instanceof ObservableServiceUniqueId) {
            return observableServiceKeeper;
        }
        throw new IllegalArgumentException("No service keeper for " + uniqueId);
    }

    @Override
    public <Tick extends IServiceTick> Tick register(Tick serviceTick) throws SDKServiceAlreadyRegisteredException {
        return (Tick) keeperOf(serviceTick.getUniqueId()).register(serviceTick);
    }

    @Override
    public <Tick extends IServiceTick> Tick unregister(Tick serviceTick) {
        return (Tick) keeperOf(serviceTick.getUniqueId()).unregister(serviceTick);
    }

    @Override
    public IServiceTick obtainServiceOrNull(IServiceUniqueId uniqueId) {
        return keeperOf(uniqueId).obtainServiceOrNull(uniqueId);
    }

    @Override
    public <T> T obtainProxyOrNull(ProxyServiceUniqueId<T> uniqueId) {
        return proxyServiceKeeper.obtainProxyOrNull(uniqueId);
    }
}
