package com.netease.android.extension.servicekeeper.service.observable.subscriber.compose;

import androidx.annotation.NonNull;

import com.netease.android.extension.servicekeeper.master.IServiceKeeperMaster;
import com.netease.android.extension.servicekeeper.service.observable.IObservableService;
import com.netease.android.extension.servicekeeper.service.observable.subscriber.ServiceSubscriber;

/**
 * A subscriber that knows the keeper master it belongs to and the observable service it is bound
 * to.
 */
public interface IComposeServiceSubscriber<Emit> extends ServiceSubscriber<Emit> {

    @NonNull
    IServiceKeeperMaster getOwnerSKM();

    void onBindObservableService(IObservableService service);

    void onUnbindObservableService(IObservableService service);

    void onCancel(boolean isUpdateService);
}
