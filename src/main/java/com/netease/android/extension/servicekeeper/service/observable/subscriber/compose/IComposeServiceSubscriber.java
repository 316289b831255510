package com.netease.android.extension.servicekeeper.service.observable.subscriber.compose;

import androidx.annotation.NonNull;

import com.netease.android.extension.servicekeeper.master.IServiceKeeperMaster;
import com.netease.android.extension.servicekeeper.service.observable.IObservableService;
import com.netease.android.extension.servicekeeper.service.observable.subscriber.ServiceSubscriber;

/**
 * A subscriber that knows the service keeper it belongs to and the observable service it is bound to.
 */
public interface IComposeServiceSubscriber<Emit> extends ServiceSubscriber<Emit> {

    @NonNull
    IServiceKeeperMaster getOwnerSKM();

    void onBindObservableService(IObservableService service);

    void onUnbindObservableService(IObservableService service);

    /**
     * The subscription ends; isUpdateService tells that its service is being replaced.
     */
    void onCancel(boolean isUpdateService);
}
