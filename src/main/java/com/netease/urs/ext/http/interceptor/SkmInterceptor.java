/*
 * Base for interceptors that need the service keeper master but hold it only weakly, so an
 * interceptor does not keep the master alive.
 */
package com.netease.urs.ext.http.interceptor;

import com.netease.android.extension.servicekeeper.master.IServiceKeeperMaster;
import com.netease.urs.err.URSException;

import java.lang.ref.WeakReference;

public abstract class SkmInterceptor implements XInterceptor {

    private final WeakReference<IServiceKeeperMaster> masterRef;

    public SkmInterceptor(IServiceKeeperMaster master) {
        masterRef = new WeakReference<>(master);
    }

    /**
     * Once the master has been collected, throws URSException 669011 with the subclass's simple
     * name instead of returning null.
     */
    public IServiceKeeperMaster getMaster() throws URSException {
        IServiceKeeperMaster master = masterRef.get();
        if (master == null) {
            throw URSException.create(669011, getClass().getSimpleName());
        }
        return master;
    }

}
