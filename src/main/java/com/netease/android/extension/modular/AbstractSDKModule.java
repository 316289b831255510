/*
 * Base module whose launch and shutdown are final: subclasses hook in through onPreModuleLaunch,
 * onPreModuleShutdown and onPostModuleShutdown, and opt into registration by overriding
 * serviceUniqueId. launch records the chain's service keeper, runs the hook, then registers;
 * shutdown runs the pre hook, unregisters, then runs the post hook.
 */
package com.netease.android.extension.modular;

import androidx.annotation.NonNull;

import com.netease.android.extension.servicekeeper.master.IServiceKeeperMaster;
import com.netease.android.extension.servicekeeper.service.proxy.ProxyService;
import com.netease.android.extension.servicekeeper.service.proxy.ProxyServiceUniqueId;

/**
 * A module that, once launched, is registered as a proxy service under serviceUniqueId() (when it
 * names one), so other modules reach it through the service keeper.
 */
public abstract class AbstractSDKModule<C> implements SDKModule<C> {

    private IServiceKeeperMaster serviceKeeperMaster;
    private ProxyService<?> moduleService;

    public IServiceKeeperMaster getServiceKeeperMaster() {
        return serviceKeeperMaster;
    }

    @Override
    public final void launch(SDKLaunchMode mode, Chain<C> chain) throws Exception {
        // Stored before the hook runs, so onPreModuleLaunch can already use
        // getServiceKeeperMaster.
        serviceKeeperMaster = chain.serviceKeeperMaster();
        onPreModuleLaunch(mode, chain);
        ProxyServiceUniqueId uniqueId = serviceUniqueId();
        if (uniqueId != null) {
            // A failed registration, such as a duplicate id, throws out of launch after the hook
            // has run; AbstractSDKInstance then leaves the module out, so its shutdown is never
            // called.
            moduleService = serviceKeeperMaster.register(new ProxyService<Object>(uniqueId, this));
        }
    }

    @Override
    public final void shutdown(SDKLaunchMode mode, Chain<C> chain) throws Exception {
        onPreModuleShutdown(mode, chain);
        // Null when no id was given, so unregistering is skipped.
        if (moduleService != null) {
            serviceKeeperMaster.unregister(moduleService);
            // Cleared so that a second shutdown does not unregister again.
            moduleService = null;
        }
        onPostModuleShutdown(mode, chain);
    }

    protected void onPreModuleLaunch(SDKLaunchMode mode, @NonNull SDKModule.Chain<C> chain) throws Exception {
    }

    protected void onPreModuleShutdown(SDKLaunchMode mode, @NonNull SDKModule.Chain<C> chain) throws Exception {
    }

    protected void onPostModuleShutdown(SDKLaunchMode mode, @NonNull SDKModule.Chain<C> chain) throws Exception {
    }

    @Override
    public void onSDKStart(SDKLaunchMode mode, @NonNull C config) throws Exception {
    }

    @Override
    public void onSDKStop(SDKLaunchMode mode, @NonNull C config) throws Exception {
    }

    /**
     * The id this module is registered under, or null to stay unregistered.
     */
    protected ProxyServiceUniqueId<?> serviceUniqueId() {
        return null;
    }
}
