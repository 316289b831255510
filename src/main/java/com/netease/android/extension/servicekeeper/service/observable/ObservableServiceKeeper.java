/*
 * Routes send, subscribe and unsubscribe calls to the IObservableService registered under an
 * ObservableServiceUniqueId in the inherited keeper. Each operation comes in two forms. The strict
 * one looks the service up with getServiceOrThrow, passes the operation name, and lets the
 * lookup's exception propagate. The lenient one uses getServiceOrNull and answers false when
 * nothing is registered. The boolean returned is the service's own answer, and a log line is
 * written only after a successful subscribe or unsubscribe while ELog.showLog() is on.
 */
package com.netease.android.extension.servicekeeper.service.observable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.netease.android.extension.servicekeeper.error.SDKServiceKeeperException;
import com.netease.android.extension.servicekeeper.error.SDKServiceNotFoundException;
import com.netease.android.extension.servicekeeper.keeper.AbstractServiceKeeper;
import com.netease.android.extension.servicekeeper.service.observable.subscriber.ServiceSubscriber;
import com.netease.android.extension.util.ELog;

/**
 * 支持订阅观察模式的Service管理中心。
 */
public class ObservableServiceKeeper extends AbstractServiceKeeper<ObservableServiceUniqueId, IObservableService>
        implements IObservableServiceKeeper {

    @Override
    public <Emit> boolean send(@NonNull ObservableServiceUniqueId<Emit> uniqueId, @Nullable Emit param) throws SDKServiceKeeperException {
        IObservableService service = getServiceOrThrow(uniqueId, "send");
        // The service decides the outcome; the keeper passes param through unchanged, null
        // included.
        return service.send(param);
    }

    @Override
    public <Emit> boolean sendOrIgnore(@NonNull ObservableServiceUniqueId<Emit> uniqueId, @Nullable Emit param) {
        IObservableService service = getServiceOrNull(uniqueId);
        // Short-circuits to false when no service is registered, so the caller cannot tell a
        // missing service from a send the service rejected.
        return service != null && service.send(param);
    }

    @Override
    public <Emit> boolean subscribe(@NonNull ObservableServiceUniqueId<Emit> uniqueId, @NonNull ServiceSubscriber<Emit> subscriber) throws SDKServiceNotFoundException {
        IObservableService service = getServiceOrThrow(uniqueId, "subscribe");
        boolean isSuccessSubscribe = service.subscribe(subscriber);
        // Checking showLog first keeps the message string from being built when logging is off; a
        // subscribe that returns false is not logged.
        if (isSuccessSubscribe && ELog.showLog()) {
            ELog.i("[" + ObservableServiceKeeper.class.getSimpleName() + "]subscribe, service uniqueId: " + uniqueId + ", service: " + service.getClass().getSimpleName());
        }
        return isSuccessSubscribe;
    }

    @Override
    public <Emit> boolean subscribeOrFalse(@NonNull ObservableServiceUniqueId<Emit> uniqueId, @NonNull ServiceSubscriber<Emit> subscriber) {
        IObservableService service = getServiceOrNull(uniqueId);
        // Unlike subscribe, a missing service gives false instead of an exception, and nothing is
        // logged.
        if (service == null) {
            return false;
        }
        boolean isSuccessSubscribe = service.subscribe(subscriber);
        if (isSuccessSubscribe && ELog.showLog()) {
            ELog.i("[" + ObservableServiceKeeper.class.getSimpleName() + "]subscribeOrFalse, service uniqueId: " + uniqueId + ", service: " + service.getClass().getSimpleName());
        }
        return isSuccessSubscribe;
    }

    @Override
    public <Emit> boolean unsubscribe(@NonNull ObservableServiceUniqueId<Emit> uniqueId, @NonNull ServiceSubscriber<Emit> subscriber) throws SDKServiceNotFoundException {
        IObservableService service = getServiceOrThrow(uniqueId, "unsubscribe");
        // Whether removing a subscriber that was never added counts as success is up to the
        // service's unsubscribe.
        boolean isSuccessUnsubscribe = service.unsubscribe(subscriber);
        if (isSuccessUnsubscribe && ELog.showLog()) {
            ELog.i("[" + ObservableServiceKeeper.class.getSimpleName() + "]unsubscribe, service uniqueId: " + uniqueId + ", service: " + service.getClass().getSimpleName());
        }
        return isSuccessUnsubscribe;
    }

    @Override
    public <Emit> boolean unsubscribeOrFalse(@NonNull ObservableServiceUniqueId<Emit> uniqueId, @NonNull ServiceSubscriber<Emit> subscriber) {
        IObservableService service = getServiceOrNull(uniqueId);
        if (service == null) {
            return false;
        }
        boolean isSuccessUnsubscribe = service.unsubscribe(subscriber);
        if (isSuccessUnsubscribe && ELog.showLog()) {
            ELog.i("[" + ObservableServiceKeeper.class.getSimpleName() + "]unsubscribeOrFalse, service uniqueId: " + uniqueId + ", service: " + service.getClass().getSimpleName());
        }
        return isSuccessUnsubscribe;
    }
}
