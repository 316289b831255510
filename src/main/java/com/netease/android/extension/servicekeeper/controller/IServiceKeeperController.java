/*
 * IServiceKeeperMaster extends this contract; ServiceKeeperController implements it by picking the
 * keeper that matches the class of the unique id.
 */
package com.netease.android.extension.servicekeeper.controller;

import com.netease.android.extension.servicekeeper.error.SDKServiceAlreadyRegisteredException;
import com.netease.android.extension.servicekeeper.id.IServiceUniqueId;
import com.netease.android.extension.servicekeeper.service.IServiceTick;

/**
 * Registers services of every kind and finds them by their unique ids.
 */
public interface IServiceKeeperController {

    <Tick extends IServiceTick> Tick register(Tick serviceTick) throws SDKServiceAlreadyRegisteredException;

    <Tick extends IServiceTick> Tick unregister(Tick serviceTick);

    /**
     * ServiceKeeperController answers this by passing the id to the keeper that the id's class
     * selects.
     */
    IServiceTick obtainServiceOrNull(IServiceUniqueId uniqueId);
}
