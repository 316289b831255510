package com.netease.urs.modules;

import com.netease.android.extension.servicekeeper.master.IServiceKeeperMaster;
import com.netease.urs.err.URSException;
import com.netease.urs.ext.http.XHttpClient;

/**
 * Base of the managers that do a module's work with its HTTP client. Modules call enable() when
 * the SDK starts and disable() when it stops, which run onEnable and onDisable; getRunning() is
 * true between enable() and disable().
 */
public abstract class AbstractModuleManager {

    protected final XHttpClient httpClient;
    protected final IServiceKeeperMaster serviceKeeperMaster;
    private volatile boolean running;

    public AbstractModuleManager(XHttpClient httpClient, IServiceKeeperMaster serviceKeeperMaster) {
        this.httpClient = httpClient;
        this.serviceKeeperMaster = serviceKeeperMaster;
    }

    public void enable() throws URSException {
        running = true;
        onEnable();
    }

    public void disable() throws URSException {
        running = false;
        onDisable();
    }

    public boolean getRunning() {
        return running;
    }

    public abstract void onEnable() throws URSException;

    public abstract void onDisable() throws URSException;
}
