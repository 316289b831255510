package com.netease.android.extension.servicekeeper.id;

import com.netease.android.extension.servicekeeper.keeper.IServiceKeeper;

/**
 * The key a service is registered and looked up under; ServiceKeeper names the kind of keeper that
 * holds such services.
 */
public interface IServiceUniqueId<ServiceKeeper extends IServiceKeeper> {

    String getName();

    ServiceUniqueIdScope getExpectServiceUniqueIdScope();
}
