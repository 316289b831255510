/*
 * Ties the data-migration manager to the SDK module lifecycle. onPreModuleLaunch creates the
 * manager from the launch chain's config, onSDKStart enables it (which runs the version check and
 * the legacy migration), and onSDKStop disables it. onPreModuleLaunch must run before start or
 * stop, because until then manager is null.
 */
package com.netease.urs.modules.migration;

import androidx.annotation.NonNull;

import com.netease.android.extension.modular.AbstractSDKModule;
import com.netease.android.extension.modular.SDKLaunchMode;
import com.netease.android.extension.modular.SDKModule;
import com.netease.urs.model.URSConfig;
import com.netease.urs.modules.migration.manager.DataMigrationManager;
import com.netease.urs.utils.LogcatUtils;

public class DataMigrationModule extends AbstractSDKModule<URSConfig> implements IDataMigrationModule {

    /**
     * Stays null until onPreModuleLaunch has run.
     */
    private DataMigrationManager manager;

    @Override
    public void onSDKStart(SDKLaunchMode sdkLaunchMode, @NonNull URSConfig ursConfig) throws Exception {
        super.onSDKStart(sdkLaunchMode, ursConfig);
        manager.enable();
    }

    @Override
    public void onSDKStop(SDKLaunchMode sdkLaunchMode, @NonNull URSConfig ursConfig) throws Exception {
        super.onSDKStop(sdkLaunchMode, ursConfig);
        manager.disable();
    }

    @Override
    protected void onPreModuleLaunch(SDKLaunchMode launchMode, @NonNull SDKModule.Chain<URSConfig> chain) throws Exception {
        super.onPreModuleLaunch(launchMode, chain);

        LogcatUtils.error("DataMigrationModule onPreModuleLaunch");

        // The chain's config supplies the business-provided login data that the strategies prefer
        // over legacy values.
        manager = new DataMigrationManager(getServiceKeeperMaster(), chain.config());
    }
}
