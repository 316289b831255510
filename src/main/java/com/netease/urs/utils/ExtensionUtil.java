/*
 * Fetches SDK services from an IServiceKeeperMaster by their ServiceController ids, and reports a
 * missing service as a URSException with a 6690xx code, either thrown or delivered to a callback.
 * Most getters return the service proxy directly. Config and the HTTP executor come through a
 * getter function, and a null result from it is rejected too. The runAfterInit variants delay a
 * task until the init module reports success, and withLoginModule passes the login module and the
 * callback to a task.
 */
package com.netease.urs.utils;

import androidx.annotation.NonNull;

import com.netease.android.extension.func.NFunc0;
import com.netease.android.extension.func.NFunc0R;
import com.netease.android.extension.func.NFunc1;
import com.netease.android.extension.func.NFunc2;
import com.netease.android.extension.modular.base.AbstractSDKInstance;
import com.netease.android.extension.servicekeeper.master.IServiceKeeperMaster;
import com.netease.urs.ServiceController;
import com.netease.urs.callback.InternalCallback;
import com.netease.urs.err.URSException;
import com.netease.urs.export.URSCallback;
import com.netease.urs.ext.http.XHttpExecutor;
import com.netease.urs.model.URSConfig;
import com.netease.urs.modules.device.IDeviceModule;
import com.netease.urs.modules.login.ILoginModule;
import com.netease.urs.modules.networkstatus.INetworkStatusModule;
import com.netease.urs.modules.networkstatus.NetWorkStatus;
import com.netease.urs.modules.sdkinit.DefaultInitCallback;
import com.netease.urs.modules.sdkinit.ISDKInitApi;
import com.netease.urs.modules.sdkinit.ISDKInitModule;
import com.netease.urs.modules.security.ISecurityModule;

public class ExtensionUtil {
    @NonNull
    public static URSConfig getConfig(IServiceKeeperMaster master) throws URSException {
        // Both an absent getter and a getter that returns null end in the same 669012 exception.
        NFunc0R<URSConfig> func = master.obtainProxyOrNull(ServiceController.Service.configurationGetterSuid);
        if (func != null) {
            URSConfig ret = func.call();
            if (ret != null) {
                return ret;
            }
        }
        throw URSException.create(669012, "config is null");
    }

    public static IDeviceModule getDeviceModule(IServiceKeeperMaster master) throws URSException {
        IDeviceModule module = master.obtainProxyOrNull(ServiceController.Service.deviceModuleSuid);
        if (module == null) {
            throw URSException.create(669015, "DeviceInfoModule is null");
        } else {
            return module;
        }
    }

    public static XHttpExecutor getHttpExecutor(IServiceKeeperMaster master) throws URSException {
        NFunc0R<XHttpExecutor> func = master.obtainProxyOrNull(ServiceController.Service.httpExecutorGetterSuid);
        if (func != null) {
            XHttpExecutor ret = func.call();
            if (ret != null) {
                return ret;
            }
        }
        throw URSException.create(669017, "线程池获取失败");
    }

    /**
     * Unlike the other getters, this one returns null instead of throwing when the module is
     * missing.
     */
    public static NetWorkStatus getNetworkStatus(IServiceKeeperMaster master){
        INetworkStatusModule module = master.obtainProxyOrNull(ServiceController.Service.networkStatusModuleSuid);
        if(module != null){
            return module.getNetWorkStatus();
        }

        return null;
    }

    @NonNull
    public static ISecurityModule getSecurityModule(IServiceKeeperMaster master) throws URSException {
        ISecurityModule module = master.obtainProxyOrNull(ServiceController.Service.securityModuleSuid);
        if (module == null) {
            throw URSException.create(669014, "SecurityModule is null");
        } else {
            return module;
        }
    }

    public static ISDKInitModule getSdkInitModule(IServiceKeeperMaster master) throws URSException {
        ISDKInitModule module = master.obtainProxyOrNull(ServiceController.Service.sdkInitModuleSuid);
        if (module == null) {
            throw URSException.create(669013, "UrsInitModule is null");
        } else {
            return module;
        }
    }

    /**
     * A missing instance counts as stopped.
     */
    public static boolean isInstanceStopped(IServiceKeeperMaster master) {
        AbstractSDKInstance instance = master.obtainProxyOrNull(ServiceController.Service.basicSdkInstanceSuid);
        return instance == null || !instance.isRunning();
    }

    /**
     * The task runs only from onSuccess. Other init outcomes are left to DefaultInitCallback,
     * which is given the callback. If the init module is missing and the callback is null, nothing
     * happens.
     */
    public static void runAfterInit(IServiceKeeperMaster master, final InternalCallback<?> callback, final NFunc0 task) {
        ISDKInitApi initApi = master.obtainProxyOrNull(ServiceController.Service.sdkInitModuleSuid);
        if (initApi == null) {
            if (callback != null) {
                callback.deliverError(URSException.create(669013, "InitModule is null"));
            }
        } else {
            initApi.ensureInit(new DefaultInitCallback(callback) {
                @Override
                public void onSuccess(int ret, String msg) {
                    task.call();
                }
            });
        }
    }

    /**
     * Works like runAfterInit, except the task receives the string that init success delivers.
     */
    public static void runAfterInitWithArg(IServiceKeeperMaster master, final InternalCallback<?> callback, final NFunc1<String> task) {
        ISDKInitApi initApi = master.obtainProxyOrNull(ServiceController.Service.sdkInitModuleSuid);
        if (initApi == null) {
            if (callback != null) {
                callback.deliverError(URSException.create(669013, "InitModule is null"));
            }
        } else {
            initApi.ensureInit(new DefaultInitCallback(callback) {
                @Override
                public void onSuccess(int ret, String smsId) {
                    task.call(smsId);
                }
            });
        }
    }

    /**
     * If the login module is missing, the error goes to the callback, or is dropped when the
     * callback is null. Otherwise the task is handed the module and the callback and is
     * responsible for answering it.
     */
    public static  <T> void withLoginModule(IServiceKeeperMaster master, URSCallback<T> callback, NFunc2<ILoginModule, URSCallback<T>> task) {
        ILoginModule module = master.obtainProxyOrNull(ServiceController.Service.loginModuleSuid);
        if(module == null) {
            if (callback != null) {
                callback.onError(URSException.create(669016, "LoginModule is null"));
            }
        } else {
            task.call(module, callback);
        }

    }

}
