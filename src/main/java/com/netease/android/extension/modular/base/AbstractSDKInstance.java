/*
 * Owns the configuration, the service keeper and the list of live modules, and drives each module
 * through the SDKModule calls with one shared chain. start is guarded by a lock and the running
 * flag, so a second call does nothing. onSDKShutdown undoes the launch in reverse order, and only
 * for modules whose launch succeeded.
 */
package com.netease.android.extension.modular.base;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.netease.android.extension.modular.SDKLaunchMode;
import com.netease.android.extension.modular.SDKModule;
import com.netease.android.extension.servicekeeper.controller.IServiceKeeperController;
import com.netease.android.extension.servicekeeper.master.IServiceKeeperMaster;

import java.util.ArrayList;
import java.util.List;

/**
 * An SDK made of modules. start() launches the configuration module and then the modules the
 * subclass registers, in order, and starts them. A module that fails is logged and left out, so
 * the others still run.
 */
public abstract class AbstractSDKInstance<C> {

    private static final String TAG = "AbstractSDKInstance";

    /**
     * The application context of the last instance created.
     */
    public static Context APPLICATION_CONTEXT;

    private final C config;
    private final IServiceKeeperMaster serviceKeeperMaster;
    private final List<SDKModule<C>> modules = new ArrayList<>();
    /**
     * One chain object is passed to every module and exposes this instance's config and service
     * keeper.
     */
    private final SDKModule.Chain<C> chain = new SDKModule.Chain<C>() {
        @Override
        public C config() {
            return config;
        }

        @Override
        public IServiceKeeperMaster serviceKeeperMaster() {
            return serviceKeeperMaster;
        }
    };
    /**
     * Volatile so that isRunning sees the latest value without taking the start lock.
     */
    private volatile boolean running;

    /**
     * The controllers of this framework are their own masters (ServiceKeeperController).
     *
     * @param masterWatcher a master that watches this instance; not used by this build
     */
    public AbstractSDKInstance(@NonNull Context context, @NonNull C config, @Nullable IServiceKeeperMaster masterWatcher, @Nullable IServiceKeeperController serviceKeeperController) {
        // Requires the controller to also be an IServiceKeeperMaster, as ServiceKeeperController
        // is; any other controller fails this cast with ClassCastException.
        this(context, config, masterWatcher, (IServiceKeeperMaster) serviceKeeperController);
    }

    public AbstractSDKInstance(@NonNull Context context, @NonNull C config, @Nullable IServiceKeeperMaster masterWatcher, @NonNull IServiceKeeperMaster serviceKeeperMaster) {
        APPLICATION_CONTEXT = context.getApplicationContext();
        this.config = config;
        this.serviceKeeperMaster = serviceKeeperMaster;
    }

    public C getConfig() {
        return config;
    }

    public IServiceKeeperMaster getServiceKeeperMaster() {
        return serviceKeeperMaster;
    }

    public boolean isRunning() {
        return running;
    }

    public synchronized void start() {
        if (running) {
            return;
        }
        onSDKLaunch(SDKLaunchMode.COLD);
        onSDKStart(SDKLaunchMode.COLD);
        // Set only after both phases finish, so isRunning stays false while modules launch and
        // start.
        running = true;
    }

    public void onSDKLaunch(SDKLaunchMode mode) {
        List<SDKModule<C>> registered = new ArrayList<>();
        // registerModules receives this list with the configuration module already in it and
        // appends to it.
        registered.add(createConfigurationModule());
        registerModules(registered);
        // Cleared so that a repeated launch replaces the earlier modules rather than appending to
        // them.
        modules.clear();
        for (SDKModule<C> module : registered) {
            try {
                module.launch(mode, chain);
                // Added only after launch returns, so a failing module gets no start, stop or
                // shutdown calls.
                modules.add(module);
            } catch (Throwable e) {
                Log.e(TAG, "launch " + module.getClass().getSimpleName() + " failed", e);
            }
        }
    }

    public void onSDKStart(SDKLaunchMode mode) {
        for (SDKModule<C> module : modules) {
            try {
                module.onSDKStart(mode, config);
            } catch (Throwable e) {
                Log.e(TAG, "start " + module.getClass().getSimpleName() + " failed", e);
            }
        }
    }

    public void onSDKShutdown(SDKLaunchMode mode) {
        // Cleared first, so isRunning reports false throughout teardown and a later start launches
        // again.
        running = false;
        // Walks backwards so modules stop in the reverse of launch order, with the configuration
        // module last.
        for (int i = modules.size() - 1; i >= 0; i--) {
            SDKModule<C> module = modules.get(i);
            try {
                module.onSDKStop(mode, config);
            } catch (Throwable e) {
                Log.e(TAG, "stop " + module.getClass().getSimpleName() + " failed", e);
            }
            // In its own try so that shutdown still runs when onSDKStop threw.
            try {
                module.shutdown(mode, chain);
            } catch (Throwable e) {
                Log.e(TAG, "shutdown " + module.getClass().getSimpleName() + " failed", e);
            }
        }
        modules.clear();
    }

    public abstract void registerModules(@NonNull List<SDKModule<C>> modules);

    @NonNull
    protected abstract SDKConfigurationModule<C> createConfigurationModule();
}
