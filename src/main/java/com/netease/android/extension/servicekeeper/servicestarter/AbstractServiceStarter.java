/*
 * Base for starters that own one service tick under a fixed unique id. initialize must run first.
 * It registers a StarterService named after the id with the master's local controller, then asks
 * the master to grab registration of the id. createService builds the tick through the subclass's
 * create and keeps it. That lets start run onStart only when a tick exists, and lets destroy
 * unregister both the starter service and the tick before calling onDestroy.
 */
package com.netease.android.extension.servicekeeper.servicestarter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.netease.android.extension.error.SDKRuntimeException;
import com.netease.android.extension.servicekeeper.controller.IServiceKeeperController;
import com.netease.android.extension.servicekeeper.error.SDKServiceAlreadyRegisteredException;
import com.netease.android.extension.servicekeeper.id.IServiceUniqueId;
import com.netease.android.extension.servicekeeper.master.IServiceKeeperMaster;
import com.netease.android.extension.servicekeeper.service.IServiceTick;
import com.netease.android.extension.servicekeeper.service.starter.StarterService;
import com.netease.android.extension.servicekeeper.service.starter.StarterServiceUniqueId;
import com.netease.android.extension.util.ELog;

public abstract class AbstractServiceStarter<ServiceUniqueId extends IServiceUniqueId,
        ServiceTick extends IServiceTick<ServiceUniqueId>> implements ServiceStarter<ServiceUniqueId, ServiceTick> {

    private StarterService starterService;
    protected IServiceKeeperMaster serviceKeeperMaster;

    protected final ServiceUniqueId serviceUniqueId;
    @Nullable
    protected ServiceTick serviceTick;

    public AbstractServiceStarter(IServiceKeeperMaster serviceKeeperMaster, ServiceUniqueId serviceUniqueId) {
        this.serviceKeeperMaster = serviceKeeperMaster;
        this.serviceUniqueId = serviceUniqueId;
    }

    @Override
    public final ServiceTick createService(ServiceUniqueId uniqueId) {
        // Storing the tick before returning it is what lets start and destroy see it; the method
        // is final, so subclasses supply the tick through create.
        serviceTick = create(uniqueId);
        return serviceTick;
    }

    /**
     * These four lifecycle hooks default to no-ops, so subclasses override only the stages they
     * need.
     */
    @Override
    public void onAfterCreateService(ServiceTick service) {}

    @Override
    public void onBeforeCreateService() {}

    @Override
    public void onAfterRegisterService(ServiceTick service) {}

    @Override
    public void onBeforeRegisterService(ServiceTick service) {}

    @Override
    public final void destroy() {
        IServiceKeeperController localSKC = serviceKeeperMaster.getLocalSKC();
        // starterService stays null when initialize never got as far as creating it, and in that
        // case nothing is unregistered from the local controller.
        if (localSKC != null && starterService != null) {
            localSKC.unregister(starterService);
        }
        if (serviceTick != null) {
            serviceKeeperMaster.unregister(serviceTick);
            // Clearing the field makes a second destroy skip this step and makes start skip
            // onStart.
            serviceTick = null;
        }
        onDestroy();
    }

    @Override
    public final void initialize() throws SDKServiceAlreadyRegisteredException {
        IServiceKeeperController localSKC = serviceKeeperMaster.getLocalSKC();
        if (localSKC == null) {
            // A missing local controller ends in this unchecked SDKRuntimeException, not the
            // declared SDKServiceAlreadyRegisteredException.
            throw new SDKRuntimeException("local SKC is null.");
        }
        starterService = new StarterService(new StarterServiceUniqueId(serviceUniqueId.getName()), this);
        localSKC.register(starterService);

        tryGrabService();
    }

    private void tryGrabService() {
        // The grab result is only logged; a miss does not throw.
        boolean isGrabServiceSuccess = serviceKeeperMaster.grabRegisterService(serviceUniqueId);
        if (ELog.showLog()) {
            if (isGrabServiceSuccess) {
                ELog.i("[" + getClass().getSimpleName() + "]tryGrabService, grab success.");
            } else {
                ELog.i("[" + getClass().getSimpleName() + "]tryGrabService, grab miss.");
            }
        }
    }

    @Override
    public final void start() {
        //If Service be Grabbed, but Starter not be destroyed. The service is nullable.
        if (serviceTick != null) {
            onStart();
        }
    }

    @NonNull
    protected abstract ServiceTick create(ServiceUniqueId uniqueId);

    protected void onStart() {}

    protected void onDestroy() {}
}
