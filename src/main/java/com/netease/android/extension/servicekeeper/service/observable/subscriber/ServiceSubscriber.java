package com.netease.android.extension.servicekeeper.service.observable.subscriber;

/**
 * Receives what an observable service emits.
 */
public interface ServiceSubscriber<Emit> {

    void onReceive(Emit emit);
}
