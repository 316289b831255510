/*
 * Keeps the current network status for the SDK by wiring a NetworkMonitor to a
 * NetInformationManager. onPreModuleLaunch seeds the shared default status and creates both
 * helpers with this module as their listener. onSDKStart optionally sets up HttpDns and starts
 * monitoring, so it must follow pre-launch. Each connectivity broadcast calls onNetworkChanged,
 * which asks the manager to resync. The result comes back through onStatusUpdated into the field
 * that getNetWorkStatus returns.
 */
package com.netease.urs.modules.networkstatus;

import androidx.annotation.NonNull;

import com.netease.android.extension.ext.ObjectExt;
import com.netease.android.extension.modular.AbstractSDKModule;
import com.netease.android.extension.modular.SDKLaunchMode;
import com.netease.android.extension.modular.SDKModule;
import com.netease.android.extension.modular.base.AbstractSDKInstance;
import com.netease.android.extension.servicekeeper.service.proxy.ProxyServiceUniqueId;
import com.netease.httpdns.HttpDnsService;
import com.netease.urs.ServiceController;
import com.netease.urs.model.URSConfig;
import com.netease.urs.utils.LogcatUtils;

public class NetworkStatusModule extends AbstractSDKModule<URSConfig> implements INetworkStatusModule, NetworkStatusMonitorListener, NetworkStatusUpdateListener {
    private NetWorkStatus status;
    private NetworkMonitor monitor;
    private NetInformationManager infoManager;

    @Override
    protected ProxyServiceUniqueId<INetworkStatusModule> serviceUniqueId() {
        return ServiceController.Service.networkStatusModuleSuid;
    }

    @Override
    public void onSDKStart(SDKLaunchMode launchMode, @NonNull URSConfig config) throws Exception {
        super.onSDKStart(launchMode, config);

        // HttpDns is set up and its cache cleared only when the config's toggle is on.
        if (config.isHttpDnsToggle()) {
            // 初始化HttpDns
            HttpDnsService.getInstance().init(AbstractSDKInstance.APPLICATION_CONTEXT);
            HttpDnsService.getInstance().clearDNSCache();
        }

        monitor.startMonitoring(AbstractSDKInstance.APPLICATION_CONTEXT);
    }

    @Override
    public void onSDKStop(SDKLaunchMode launchMode, @NonNull URSConfig config) throws Exception {
        super.onSDKStop(launchMode, config);
        // The null checks let stop run even if pre-launch never created the helpers.
        if (monitor != null) {
            monitor.stopMonitoring();
        }

        if (infoManager != null) {
            infoManager.removeListener(this);
        }
    }

    @Override
    protected void onPreModuleLaunch(SDKLaunchMode launchMode, @NonNull SDKModule.Chain<URSConfig> chain) throws Exception {
        super.onPreModuleLaunch(launchMode, chain);
        // Seeding with the default means getNetWorkStatus returns a non-null UNKNOWN status before
        // any sync.
        this.onStatusUpdated(NetInformationManager.defaultStatus);

        infoManager = new NetInformationManager(AbstractSDKInstance.APPLICATION_CONTEXT, chain.config());
        infoManager.addListener(this);

        monitor = new NetworkMonitor();
        monitor.addListener(this);
    }

    @Override
    public void onNetworkChanged() {
        LogcatUtils.i("onNetworkChange 当前网络切换 ------");
        // Ignores broadcasts that arrive before both helpers exist.
        if (ObjectExt.allNonNull(monitor, infoManager)) {
            infoManager.syncNetworkStatus();
        }
    }

    @Override
    public NetWorkStatus getNetWorkStatus() {
        return status;
    }

    @Override
    public void onStatusUpdated(NetWorkStatus status) {
        // Runs on the monitor's executor thread when a broadcast triggered the sync.
        this.status = status;
    }
}
