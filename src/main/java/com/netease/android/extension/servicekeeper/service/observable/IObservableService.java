package com.netease.android.extension.servicekeeper.service.observable;

import com.netease.android.extension.servicekeeper.service.IServiceTick;
import com.netease.android.extension.servicekeeper.service.observable.subscriber.ServiceSubscriber;

/**
 * A service that passes what is sent to it on to its subscribers.
 */
public interface IObservableService<Emit> extends IServiceTick<ObservableServiceUniqueId<Emit>> {

    boolean send(Emit emit);

    boolean subscribe(ServiceSubscriber<Emit> subscriber);

    boolean unsubscribe(ServiceSubscriber<Emit> subscriber);
}
