/*
 * Provides the init service by owning one SDKInitManager. onPreModuleLaunch builds an HTTP client
 * with five interceptors, then the manager. onSDKStart enables the manager, which loads the stored
 * app id. Every API method delegates to the manager; before pre-launch has created it, each does
 * nothing, returns null or returns false.
 */
package com.netease.urs.modules.sdkinit;

import androidx.annotation.NonNull;

import com.netease.android.extension.modular.AbstractSDKModule;
import com.netease.android.extension.modular.SDKLaunchMode;
import com.netease.android.extension.modular.SDKModule;
import com.netease.android.extension.modular.base.AbstractSDKInstance;
import com.netease.android.extension.servicekeeper.master.IServiceKeeperMaster;
import com.netease.android.extension.servicekeeper.service.proxy.ProxyServiceUniqueId;
import com.netease.urs.ServiceController;
import com.netease.urs.export.URSCallback;
import com.netease.urs.ext.http.XHttpClient;
import com.netease.urs.ext.http.XHttpExecutor;
import com.netease.urs.ext.http.interceptor.DeviceIdCheckInterceptor;
import com.netease.urs.ext.http.interceptor.DeviceUploadInterceptor;
import com.netease.urs.ext.http.interceptor.RequestParamAssembleInterceptor;
import com.netease.urs.ext.http.interceptor.ResponseDecryptInterceptor;
import com.netease.urs.ext.http.interceptor.RetryInterceptor;
import com.netease.urs.model.URSConfig;
import com.netease.urs.utils.ExtensionUtil;
import com.netease.urs.utils.LogcatUtils;

public class SDKInitModule extends AbstractSDKModule<URSConfig> implements ISDKInitModule {

    private SDKInitManager manager;

    @Override
    public void onSDKStart(SDKLaunchMode launchMode, @NonNull URSConfig config) throws Exception {
        super.onSDKStart(launchMode, config);
        // Skipped when pre-launch did not create the manager, so the null field is not
        // dereferenced.
        if (manager != null) {
            manager.enable();
        }
    }

    @Override
    public void clearAppId() {
        if (manager != null) {
            manager.clearAppId();
        }
    }

    @Override
    public void ensureInit(URSCallback<String> callback) {
        // Without a manager, the callback is never invoked.
        if (manager != null) {
            manager.ensureInit(callback);
        }
    }

    @Override
    public String getAppIdFromCache() {
        // Null before pre-launch; otherwise the manager's memory-then-storage lookup.
        return manager != null ? manager.getAppIdFromCache() : null;
    }

    @Override
    public boolean isInited() {
        return manager != null && manager.isInited();
    }

    @Override
    protected void onPreModuleLaunch(SDKLaunchMode mode, @NonNull SDKModule.Chain<URSConfig> chain) throws Exception {
        super.onPreModuleLaunch(mode, chain);
        LogcatUtils.e("SDKInitModule onPreModuleLaunch");
        // The same service keeper master also backs the manager's storage and statistics calls.
        IServiceKeeperMaster serviceKeeperMaster = getServiceKeeperMaster();
        XHttpExecutor httpExecutor = ExtensionUtil.getHttpExecutor(serviceKeeperMaster);
        // Interceptors are added in this order, and all receive the same service keeper master.
        XHttpClient httpClient = new XHttpClient(httpExecutor)
                .addInterceptor(new DeviceIdCheckInterceptor(serviceKeeperMaster))
                .addInterceptor(new RequestParamAssembleInterceptor(serviceKeeperMaster))
                .addInterceptor(new ResponseDecryptInterceptor(serviceKeeperMaster))
                .addInterceptor(new DeviceUploadInterceptor(serviceKeeperMaster))
                .addInterceptor(new RetryInterceptor(serviceKeeperMaster));

        // The application context is passed, so the manager holds no Activity.
        manager = new SDKInitManager(httpClient, serviceKeeperMaster, AbstractSDKInstance.APPLICATION_CONTEXT);
    }

    @Override
    protected ProxyServiceUniqueId<ISDKInitModule> serviceUniqueId() {
        // Returns the ServiceController id that names this module's service.
        return ServiceController.Service.sdkInitModuleSuid;
    }
}
