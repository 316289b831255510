package com.netease.android.extension.servicekeeper.service;

import com.netease.android.extension.servicekeeper.id.IServiceUniqueId;

/**
 * A service held by a service keeper.
 */
public interface IServiceTick<ServiceUniqueId extends IServiceUniqueId> {

    ServiceUniqueId getUniqueId();

    void onRegister();

    void onUnregister();
}
