/*
 * At module launch this registers a proxy service under configurationGetterSuid whose function
 * asks the launch chain for its config, so other modules reach URSConfig through the service
 * keeper without holding the chain. After shutdown it unregisters that service, and the module
 * itself is looked up by configurationModuleSuid.
 */
package com.netease.urs.modules.config;

import androidx.annotation.NonNull;

import com.netease.android.extension.func.NFunc0R;
import com.netease.android.extension.modular.SDKLaunchMode;
import com.netease.android.extension.modular.SDKModule;
import com.netease.android.extension.modular.base.SDKConfigurationModule;
import com.netease.android.extension.servicekeeper.service.proxy.ProxyService;
import com.netease.android.extension.servicekeeper.service.proxy.ProxyServiceUniqueId;
import com.netease.urs.ServiceController;
import com.netease.urs.model.URSConfig;

/**
 * Publishes the instance's URSConfig to the other modules through configurationGetterSuid.
 */
public class ConfigurationModule extends SDKConfigurationModule<URSConfig> implements IConfigurationModule {

    /**
     * The handle returned by register, kept so shutdown can unregister the same service; it stays
     * null if launch never reached registration.
     */
    private ProxyService<NFunc0R<URSConfig>> configGetter;

    @Override
    protected void onPreModuleLaunch(SDKLaunchMode mode, @NonNull final SDKModule.Chain<URSConfig> chain) throws Exception {
        super.onPreModuleLaunch(mode, chain);
        configGetter = getServiceKeeperMaster().register(new ProxyService<NFunc0R<URSConfig>>(
                ServiceController.Service.configurationGetterSuid,
                new NFunc0R<URSConfig>() {
                    @Override
                    public URSConfig call() {
                        // Asks the chain on every call rather than keeping a value here, so each
                        // caller gets whatever the chain holds at that moment.
                        return chain.config();
                    }
                }));
    }

    @Override
    protected void onPostModuleShutdown(SDKLaunchMode mode, @NonNull SDKModule.Chain<URSConfig> chain) throws Exception {
        super.onPostModuleShutdown(mode, chain);
        // Guards shutdown when launch failed or ended before register returned.
        if (configGetter != null) {
            getServiceKeeperMaster().unregister(configGetter);
        }
    }

    @Override
    protected ProxyServiceUniqueId<IConfigurationModule> serviceUniqueId() {
        return ServiceController.Service.configurationModuleSuid;
    }
}
