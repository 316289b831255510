/*
 * Declares the typed keys under which SDK pieces are published to and looked up from the service
 * keeper. Each key pairs a string id with the type of the service kept under it, so a lookup by
 * that key yields that type. URSInstance registers itself under the basic SDK instance key when
 * the SDK launches and unregisters on shutdown.
 */
package com.netease.urs;

import com.netease.android.extension.func.NFunc0R;
import com.netease.android.extension.modular.base.AbstractSDKInstance;
import com.netease.android.extension.servicekeeper.service.observable.ObservableServiceUniqueId;
import com.netease.android.extension.servicekeeper.service.proxy.ProxyServiceUniqueId;
import com.netease.urs.ext.http.XHttpExecutor;
import com.netease.urs.model.LoginResult;
import com.netease.urs.model.URSConfig;
import com.netease.urs.modules.config.IConfigurationModule;
import com.netease.urs.modules.device.IDeviceModule;
import com.netease.urs.modules.login.ILoginModule;
import com.netease.urs.modules.networkstatus.INetworkStatusModule;
import com.netease.urs.modules.sdkinit.ISDKInitModule;
import com.netease.urs.modules.sdklog.ISDKLogModule;
import com.netease.urs.modules.security.ISecurityModule;

public final class ServiceController {

    /**
     * SDK内部被其他模块使用的一些Service，一般用做Delegate给请求方使用。
     */
    public interface Service {

        // ==================== Core ====================

        ProxyServiceUniqueId<AbstractSDKInstance<URSConfig>> basicSdkInstanceSuid =
                new ProxyServiceUniqueId<AbstractSDKInstance<URSConfig>>("URS_SUID_BASIC_SDK_INSTANCE");

        /**
         * Fields of an interface are implicitly public static final, so each key object is created
         * once and shared by every user of Service.
         */
        ProxyServiceUniqueId<IConfigurationModule> configurationModuleSuid =
                new ProxyServiceUniqueId<IConfigurationModule>("MODULE_CONFIGURATION");



        /**
         * Keyed to a zero-argument function returning URSConfig rather than to the config itself;
         * holders get the config by invoking call().
         */
        ProxyServiceUniqueId<NFunc0R<URSConfig>> configurationGetterSuid =
                new ProxyServiceUniqueId<NFunc0R<URSConfig>>("GET_CONFIGURATION");

        /**
         * Same getter pattern, yielding the HTTP executor.
         */
        ProxyServiceUniqueId<NFunc0R<XHttpExecutor>> httpExecutorGetterSuid =
                new ProxyServiceUniqueId<NFunc0R<XHttpExecutor>>("GET_HTTP_EXECUTOR");



        // ==================== Module ====================
        ProxyServiceUniqueId<ISecurityModule> securityModuleSuid =
                new ProxyServiceUniqueId<ISecurityModule>("MODULE_SECURITY");

        ProxyServiceUniqueId<INetworkStatusModule> networkStatusModuleSuid =
                new ProxyServiceUniqueId<INetworkStatusModule>("MODULE_NETWORK_STATUS");

        ProxyServiceUniqueId<IDeviceModule> deviceModuleSuid =
                new ProxyServiceUniqueId<IDeviceModule>("MODULE_DEVICE");

        ProxyServiceUniqueId<ILoginModule> loginModuleSuid =
                new ProxyServiceUniqueId<ILoginModule>("MODULE_LOGIN");

        /**
         * An observable key rather than a proxy key, carrying LoginResult values instead of a
         * module interface.
         */
        ObservableServiceUniqueId<LoginResult> loginResultObservableSuid =
                new ObservableServiceUniqueId<LoginResult>("OBSERVABLE_LOGIN_RESULT");

        ProxyServiceUniqueId<ISDKLogModule> sdkLogModuleSuid =
                new ProxyServiceUniqueId<ISDKLogModule>("MODULE_SDK_LOG");

        ProxyServiceUniqueId<ISDKInitModule> sdkInitModuleSuid =
                new ProxyServiceUniqueId<ISDKInitModule>("MODULE_RS_INIT");
    }
}
