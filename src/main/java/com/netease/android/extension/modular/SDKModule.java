package com.netease.android.extension.modular;

import com.netease.android.extension.servicekeeper.master.IServiceKeeperMaster;

/**
 * A part of an SDK instance. The instance launches its modules in order, starts them, and in
 * shutdown stops and shuts them down in reverse order.
 */
public interface SDKModule<C> {

    void launch(SDKLaunchMode mode, Chain<C> chain) throws Exception;

    void onSDKStart(SDKLaunchMode mode, C config) throws Exception;

    void onSDKStop(SDKLaunchMode mode, C config) throws Exception;

    void shutdown(SDKLaunchMode mode, Chain<C> chain) throws Exception;

    /**
     * What the instance hands its modules: its configuration and its service keeper.
     */
    interface Chain<C> {

        C config();

        IServiceKeeperMaster serviceKeeperMaster();
    }
}
