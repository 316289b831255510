/*
 * Sets up the SDK for a product. createAPI checks the context and product, builds a URSConfig from
 * the NEConfig and starts a URSInstance. It then stores the instance in the static map under the
 * product, attaches it to the config, and initialises the product's SDKManager. getCapability and
 * setup fetch the product's SDKManager and read or register capabilities on it. quit cancels the
 * handler callbacks tracked by AbstractURSSdk, and destroy does that before destroying the
 * product's manager.
 */
package com.netease.loginapi;

import android.content.Context;
import android.text.TextUtils;

import com.netease.android.extension.servicekeeper.controller.ServiceKeeperController;
import com.netease.am.expose.SDKInitException;
import com.netease.am.util.Commons;
import com.netease.urs.URSInstance;
import com.netease.urs.model.PrivacyLevel;
import com.netease.urs.model.URSConfig;
import com.netease.urs.utils.LogcatUtils;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 核心逻辑API访问实现的shortcut快捷工厂类
 * <br>直接用此工厂类能以最简洁的方式获取到SDK接口实现的实例
 */
@Deprecated
public class NELoginAPIFactory {

    /**
     * Keyed by product name. A second createAPI for the same product replaces the map entry.
     */
    public static final ConcurrentHashMap<String, URSInstance> instances = new ConcurrentHashMap<String, URSInstance>();

    protected NELoginAPIFactory() {
    }

    /**
     * 创建API
     *
     * @param config 包含必要的配置信息，如product, accessId等
     * @throws SDKInitException
     */
    public static void createAPI(final Context context, boolean isDebug,
                                 final NEConfig config) throws SDKInitException {

        if (context == null) {
            throw new SDKInitException("无法创建SDK[Context为空]");
        }

        // A null config, or one whose product fails Commons.notEmpty, is rejected before any
        // controller or instance is created.
        if (config == null || !Commons.notEmpty(new Object[]{config.getProduct()})) {
            throw new SDKInitException("无法创建SDK[NEConfig为空]");
        }

        final String product = config.getProduct();

        // The anonymous subclass only adds a log line when IPC connects, then keeps the parent
        // behaviour.
        ServiceKeeperController mServiceKeeperController = new ServiceKeeperController(context, "SKC_NAME_URS_SDK") {
            @Override
            public void onIPCConnected() {
                super.onIPCConnected();
                LogcatUtils.i("[Urs]ServiceKeeperController, onIPCConnected");
            }
        };

        URSConfig ursConfig = new URSConfig();
        ursConfig.setProductId(product);
        ursConfig.setPrivateKeyPath(config.getUrsClientPrivateDatPath());
        ursConfig.setPublicKeyPath(config.getUrsServerPublicDatPath());
        ursConfig.setAppSign(config.getAppSign());
        ursConfig.setAccessId(config.getAccessId());

        // Starts at STRICT. BASE becomes BASIC and LOOSE stays LOOSE; any other level falls
        // through the empty default and remains STRICT.
        PrivacyLevel urssdkPrivacyLevel = PrivacyLevel.STRICT;
        switch (config.getPrivacyLevel()) {
            case BASE:
                urssdkPrivacyLevel = PrivacyLevel.BASIC;
                break;
            case LOOSE:
                urssdkPrivacyLevel = PrivacyLevel.LOOSE;
                break;
            default:
        }
        ursConfig.setPrivacyLevel(urssdkPrivacyLevel);

        // Device identifiers are copied only when non-empty, so URSConfig keeps its own values for
        // the missing ones. The null Context works because these getters return stored values.
        String androidId = config.getAndroidId(null);
        if (!TextUtils.isEmpty(androidId)) {
            ursConfig.setAndroidId(androidId);
        }
        String macAddress = config.getMacAddress(null);
        if (!TextUtils.isEmpty(macAddress)) {
            ursConfig.setMacAddress(macAddress);
        }
        String imei = config.getImei(null);
        if (!TextUtils.isEmpty(imei)) {
            ursConfig.setImei(imei);
        }
        String simOperatorName = config.getSimOperatorName(null);
        if (!TextUtils.isEmpty(simOperatorName)) {
            ursConfig.setSimOperatorName(simOperatorName);
        }

        ursConfig.setHttpDnsToggle(config.isHttpDnsEnable());

        // The unique ids and the business login data are passed through even when null.
        ursConfig.setpUniqueId(config.getP_uniqueID());
        ursConfig.setpUniqueIdCf(config.getP_uniqueID_cf());

        ursConfig.setDebug(config.isDebug());
        ursConfig.setMetaLoginDataFromBusiness(config.getMetaLoginDataFromBusiness());

        // The instance is started before it is stored and attached, so it is already running when
        // SDKManager.init receives the config.
        URSInstance instance = new URSInstance(context, ursConfig, null, mServiceKeeperController);
        instance.start();

        instances.put(product, instance);

        config.setDavinciInstance(instance);

        SDKManager caller = SDKManager.getInstance(product);

        caller.init(context, isDebug, config);
    }

    @SuppressWarnings("unchecked")
    public static <T> T getCapability(String product, String capabilityName) {
        SDKManager caller = SDKManager.getInstance(product);
        return (T) caller.getCapability(capabilityName);
    }

    /**
     * 为指定product注册能力
     */
    public static void setup(String product, URSdkCapability capability) {
        SDKManager caller = SDKManager.getInstance(product);
        caller.registerCapability(capability);
    }

    public static void quit() {
        AbstractURSSdk.cancelHandlerCallbacks();
    }

    /**
     * quit cancels callbacks on all tracked handlers, not only those for this product, before the
     * product's manager is destroyed.
     */
    public static void destroy(final String product) {

        quit();

        SDKManager caller = SDKManager.getInstance(product);
        caller.destroy();
    }

}
