/*
 * Base subscriber that keeps its owning IServiceKeeperMaster and the one observable service it is
 * currently bound to. When cancelled, it unsubscribes from that service and unbinds it. Unless the
 * cancel is part of a service update, it then asks the master for whatever service is now
 * registered under the same unique id and subscribes to it again.
 */
package com.netease.android.extension.servicekeeper.service.observable.subscriber.compose;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.netease.android.extension.servicekeeper.id.IServiceUniqueId;
import com.netease.android.extension.servicekeeper.master.IServiceKeeperMaster;
import com.netease.android.extension.servicekeeper.service.IServiceTick;
import com.netease.android.extension.servicekeeper.service.observable.IObservableService;
import com.netease.android.extension.util.ELog;

public abstract class ComposeServiceSubscriber<Emit> implements IComposeServiceSubscriber<Emit> {

    @NonNull
    protected IServiceKeeperMaster serviceKeeperMaster;

    @Nullable
    protected IObservableService observableService;

    public ComposeServiceSubscriber(@NonNull IServiceKeeperMaster serviceKeeperMaster) {
        this.serviceKeeperMaster = serviceKeeperMaster;
    }

    @NonNull
    @Override
    public IServiceKeeperMaster getOwnerSKM() {
        return serviceKeeperMaster;
    }

    @Override
    public void onBindObservableService(IObservableService service) {
        observableService = service;
    }

    @Override
    public void onCancel(boolean isUpdateService) {
        // Working on a local copy keeps the null check and the calls below on one reference, even
        // if a bind or unbind replaces the field meanwhile.
        IObservableService service = observableService;
        if (service == null) {
            ELog.e("[" + getClass().getSimpleName() + "]onCancel, observableService is null.");
            return;
        }
        // The id is read from the old service before unsubscribing, so the replacement lookup uses
        // the same key.
        IServiceUniqueId oldUniqueId = service.getUniqueId();

        service.unsubscribe(this);
        onUnbindObservableService(service);

        if (!isUpdateService) {
            tryResubscribe(oldUniqueId);
        }
    }

    @Override
    public void onUnbindObservableService(IObservableService service) {
        // Only the service currently bound may clear the field; a call naming any other service
        // leaves the binding in place and logs an error.
        if (observableService == service) {
            observableService = null;
        } else {
            ELog.e("[" + getClass().getSimpleName() + "]onUnbindObservableService, No permission to unbind.");
        }
    }

    private void tryResubscribe(IServiceUniqueId oldUniqueId) {
        IServiceTick newService = serviceKeeperMaster.obtainServiceOrNull(oldUniqueId);
        if (newService == null) {
            ELog.w("[" + getClass().getSimpleName() + "]onCancel, newService not found");
            return;
        }
        // A replacement that is not an IObservableService is skipped without a log line.
        if (newService instanceof IObservableService) {
            if (ELog.showLog()) {
                ELog.i("[" + getClass().getSimpleName() + "]resubscribe with new Service");
            }
            ((IObservableService) newService).subscribe(this);
        }
    }
}
