/*
 * Keeps its subscribers in a copy-on-write list and calls each one synchronously when a value is
 * sent; the registration hooks do nothing.
 */
package com.netease.android.extension.servicekeeper.service.observable;

import com.netease.android.extension.servicekeeper.service.observable.subscriber.ServiceSubscriber;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Delivers each emit to its subscribers, in the order they subscribed, on the sender's thread.
 */
public class DefaultObservableService<Emit> implements IObservableService<Emit> {

    private final ObservableServiceUniqueId<Emit> uniqueId;
    /**
     * Copy-on-write, so send iterates a snapshot: subscribing or unsubscribing during a delivery
     * does not disturb the loop and only affects later sends.
     */
    private final List<ServiceSubscriber<Emit>> subscribers = new CopyOnWriteArrayList<>();

    public DefaultObservableService(ObservableServiceUniqueId<Emit> uniqueId) {
        this.uniqueId = uniqueId;
    }

    @Override
    public ObservableServiceUniqueId<Emit> getUniqueId() {
        return uniqueId;
    }

    @Override
    public boolean send(Emit emit) {
        // An exception from a subscriber ends the loop and reaches the sender, so later
        // subscribers miss that emit.
        for (ServiceSubscriber<Emit> subscriber : subscribers) {
            subscriber.onReceive(emit);
        }
        // Always true, even when there are no subscribers.
        return true;
    }

    @Override
    public boolean subscribe(ServiceSubscriber<Emit> subscriber) {
        // Null, or a subscriber already present by equals, gives false, so each subscriber
        // receives each emit once.
        return subscriber != null && !subscribers.contains(subscriber) && subscribers.add(subscriber);
    }

    @Override
    public boolean unsubscribe(ServiceSubscriber<Emit> subscriber) {
        // False when the subscriber was not in the list.
        return subscribers.remove(subscriber);
    }

    @Override
    public void onRegister() {
    }

    @Override
    public void onUnregister() {
    }
}
