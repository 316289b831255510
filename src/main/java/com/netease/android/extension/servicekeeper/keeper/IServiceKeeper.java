/*
 * Contract for a store of one kind of service. ServiceKeeperController owns one keeper per id
 * kind, injects itself into each keeper when it is constructed, and routes register, unregister
 * and lookup calls to the keeper matching the id.
 */
package com.netease.android.extension.servicekeeper.keeper;

import com.netease.android.extension.servicekeeper.controller.IServiceKeeperController;
import com.netease.android.extension.servicekeeper.error.SDKServiceAlreadyRegisteredException;
import com.netease.android.extension.servicekeeper.error.SDKServiceNotFoundException;
import com.netease.android.extension.servicekeeper.id.IServiceUniqueId;
import com.netease.android.extension.servicekeeper.service.IServiceTick;

/**
 * Holds the services of one kind, keyed by their unique ids.
 */
public interface IServiceKeeper<ServiceUniqueId extends IServiceUniqueId, ServiceTick extends IServiceTick> {

    void initialize();

    void destroy();

    /**
     * ServiceKeeperController passes itself here from its constructor, before any service is
     * registered.
     */
    void injectServiceKeeperController(IServiceKeeperController serviceKeeperController);

    ServiceTick obtainService(ServiceUniqueId uniqueId) throws SDKServiceNotFoundException;

    ServiceTick obtainServiceOrNull(ServiceUniqueId uniqueId);

    ServiceTick obtainServiceOrNull(String uniqueIdName);

    /**
     * ServiceKeeperController returns this tick to its caller, and AbstractSDKModule keeps it in
     * order to unregister later.
     */
    ServiceTick register(ServiceTick serviceTick) throws SDKServiceAlreadyRegisteredException;

    ServiceTick unregister(ServiceTick serviceTick);

    ServiceTick unregister(ServiceUniqueId uniqueId);
}
