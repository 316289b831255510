/*
 * Keeper for observable services that also lets callers send to, subscribe to and unsubscribe from
 * a service by its unique id, without fetching the service first.
 */
package com.netease.android.extension.servicekeeper.service.observable;

import com.netease.android.extension.servicekeeper.error.SDKServiceKeeperException;
import com.netease.android.extension.servicekeeper.error.SDKServiceNotFoundException;
import com.netease.android.extension.servicekeeper.keeper.IServiceKeeper;
import com.netease.android.extension.servicekeeper.service.observable.subscriber.ServiceSubscriber;

/**
 * The Emit type parameter ties the value or subscriber to the Emit type of the id, so a mismatched
 * type is a compile error.
 */
public interface IObservableServiceKeeper extends IServiceKeeper<ObservableServiceUniqueId, IObservableService> {

    <Emit> boolean send(ObservableServiceUniqueId<Emit> uniqueId, Emit param) throws SDKServiceKeeperException;

    <Emit> boolean sendOrIgnore(ObservableServiceUniqueId<Emit> uniqueId, Emit param);

    <Emit> boolean subscribe(ObservableServiceUniqueId<Emit> uniqueId, ServiceSubscriber<Emit> subscriber) throws SDKServiceNotFoundException;

    <Emit> boolean subscribeOrFalse(ObservableServiceUniqueId<Emit> uniqueId, ServiceSubscriber<Emit> subscriber);

    <Emit> boolean unsubscribe(ObservableServiceUniqueId<Emit> uniqueId, ServiceSubscriber<Emit> subscriber) throws SDKServiceNotFoundException;

    <Emit> boolean unsubscribeOrFalse(ObservableServiceUniqueId<Emit> uniqueId, ServiceSubscriber<Emit> subscriber);
}
