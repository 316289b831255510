/*
 * At launch this builds two HTTP clients on one shared executor: one with parameter assembly,
 * response decryption and retry for the device-id request, and one with only the upload-parameter
 * step for reports. At SDK start it loads the cached device id from preferences and, when location
 * is enabled, asks for a location that a callback stores later. fetchDeviceId fills deviceId and
 * the preferences once the server answers. getDeviceInformation snapshots config overrides, system
 * values, network status and the last location into a new DeviceInformation, which
 * reportDeviceInfo sends.
 */
package com.netease.urs.modules.device;

import android.content.Context;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.netease.android.extension.modular.AbstractSDKModule;
import com.netease.android.extension.modular.SDKLaunchMode;
import com.netease.android.extension.modular.SDKModule;
import com.netease.android.extension.modular.base.AbstractSDKInstance;
import com.netease.android.extension.servicekeeper.master.IServiceKeeperMaster;
import com.netease.android.extension.servicekeeper.service.proxy.ProxyServiceUniqueId;
import com.netease.urs.ServiceController;
import com.netease.urs.callback.InternalCallback;
import com.netease.urs.constants.SpKey;
import com.netease.urs.err.URSException;
import com.netease.urs.ext.http.XHttpClient;
import com.netease.urs.ext.http.XHttpExecutor;
import com.netease.urs.ext.http.XRequest;
import com.netease.urs.ext.http.XUrl;
import com.netease.urs.ext.http.interceptor.DeviceUploadParamsInterceptor;
import com.netease.urs.ext.http.interceptor.RequestParamAssembleInterceptor;
import com.netease.urs.ext.http.interceptor.ResponseDecryptInterceptor;
import com.netease.urs.ext.http.interceptor.RetryInterceptor;
import com.netease.urs.model.PrivacyLevel;
import com.netease.urs.model.URSConfig;
import com.netease.urs.modules.networkstatus.NetWorkStatus;
import com.netease.urs.utils.DeviceUtil;
import com.netease.urs.utils.ExtensionUtil;
import com.netease.urs.utils.LogcatUtils;
import com.netease.urs.utils.SpUtils;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Device data for the requests, the device id the server gives the device (/uns/dv/v1/dq, kept in
 * the preferences), and the device report (XUrl.DEVICE.UPLOAD) each request with an rtid triggers.
 * Hardware ids are read only under PrivacyLevel.LOOSE, unless the app gave them in its config.
 */
public class DeviceModule extends AbstractSDKModule<URSConfig> implements IDeviceModule {

    /**
     * Set in onPreModuleLaunch; getDeviceInformation dereferences it, so it must not run before
     * launch.
     */
    private URSConfig config;
    private XHttpClient httpClient;
    private XHttpClient uploadClient;
    /**
     * Volatile so a value written from a callback is seen by callers on other threads.
     */
    private volatile String deviceId;
    private volatile Location location;
    /**
     * True from the one compareAndSet that wins until the response or error callback resets it, so
     * at most one id request is in flight.
     */
    private final AtomicBoolean fetching = new AtomicBoolean();

    @Override
    protected void onPreModuleLaunch(SDKLaunchMode mode, @NonNull SDKModule.Chain<URSConfig> chain) throws Exception {
        super.onPreModuleLaunch(mode, chain);
        config = chain.config();
        IServiceKeeperMaster master = getServiceKeeperMaster();
        XHttpExecutor executor = ExtensionUtil.getHttpExecutor(master);
        httpClient = new XHttpClient(executor)
                .addInterceptor(new RequestParamAssembleInterceptor(master))
                .addInterceptor(new ResponseDecryptInterceptor(master))
                .addInterceptor(new RetryInterceptor(master));
        // Only the upload-parameter interceptor is added here; none of the decrypt or retry steps
        // of httpClient are on this client.
        uploadClient = new XHttpClient(executor)
                .addInterceptor(new DeviceUploadParamsInterceptor(master));
    }

    @Override
    public void onSDKStart(SDKLaunchMode mode, @NonNull URSConfig config) throws Exception {
        super.onSDKStart(mode, config);
        // Reloaded on each start; stays null or empty until the server has assigned an id and it
        // was stored.
        deviceId = SpUtils.getString(getServiceKeeperMaster(), AbstractSDKInstance.APPLICATION_CONTEXT, SpKey.DEVICE_ID);
        if (config.isEnableLocation()) {
            // The request is asynchronous: until onLocation runs, location is null and the report
            // carries "" for latitude and longitude.
            DeviceUtil.requestLocation(AbstractSDKInstance.APPLICATION_CONTEXT, new DeviceUtil.LocationCallBack() {
                @Override
                public void onLocation(Location l) {
                    location = l;
                }
            });
        }
    }

    @Override
    public String getDeviceIdFromCache() {
        return deviceId;
    }

    @Override
    public void fetchDeviceId() {
        // Returns early when an id is known or another fetch is running; compareAndSet flips false
        // to true for exactly one caller, so two concurrent calls send one request.
        if (!TextUtils.isEmpty(deviceId) || !fetching.compareAndSet(false, true)) {
            return;
        }
        XRequest request = new XRequest().setPath(XUrl.DEVICE.YD_DEVICE_ID).post();
        httpClient.execute(request, new InternalCallback<Map>(Map.class) {
            @Override
            public void deliverResult(int r, Map response) {
                // Only a non-empty deviceId entry replaces the cached id and is written to
                // preferences; a null response or a missing or empty entry leaves it unchanged.
                Object id = response == null ? null : response.get("deviceId");
                if (id != null && !TextUtils.isEmpty(id.toString())) {
                    deviceId = id.toString();
                    SpUtils.putString(getServiceKeeperMaster(), AbstractSDKInstance.APPLICATION_CONTEXT, SpKey.DEVICE_ID, deviceId);
                }
                // Reset on every outcome so a later call can try again.
                fetching.set(false);
            }

            @Override
            public void deliverError(URSException e) {
                LogcatUtils.e("[DeviceModule]fetchDeviceId failed: " + e);
                fetching.set(false);
            }
        });
    }

    @Override
    public void reportDeviceInfo(String rtid) {
        // The device data is read at call time, not cached from an earlier report.
        XRequest request = new XRequest()
                .setUri(Uri.parse(XUrl.DEVICE.UPLOAD))
                .putField(DeviceUploadParamsInterceptor.deviceDataInfoKey, getDeviceInformation())
                .putField("rtid", rtid)
                .post();
        // With a null callback, neither the reply nor an error reaches any code here.
        uploadClient.execute(request, null);
    }

    @Override
    public DeviceInformation getDeviceInformation() {
        Context context = AbstractSDKInstance.APPLICATION_CONTEXT;
        PrivacyLevel level = config.getPrivacyLevel();
        // A null privacy level counts as not loose.
        boolean loose = level != null && level.isLooseLevel();
        DeviceInformation info = new DeviceInformation();
        // A non-empty config value always wins; otherwise the hardware id is read only when loose,
        // else "". E.g. config android id "" with a strict level gives "".
        info.androidId = orElse(config.getAndroidId(), loose ? DeviceUtil.getAndroidId(context) : "");
        info.imei = orElse(config.getImei(), loose ? DeviceUtil.getDeviceId(context) : "");
        info.macAddress = orElse(config.getMacAddress(), loose ? DeviceUtil.getMacAddress(context) : "");
        // The SIM operator is read from the device whatever the privacy level.
        info.simOperator = orElse(config.getSimOperatorName(), DeviceUtil.getSimOperator(context));
        // With no level and no config value, uniqueId is null rather than "".
        info.uniqueId = orElse(config.getpUniqueId(), level == null ? null : DeviceUtil.getDeviceHash(context, level));
        info.deviceBrand = Build.BRAND;
        // Null or empty until fetchDeviceId has succeeded or a stored id was loaded.
        info.deviceId = deviceId;
        info.emulator = DeviceUtil.isEmulator();
        info.model = DeviceUtil.getModel();
        info.osVersion = DeviceUtil.getOsVersion();
        info.resolution = DeviceUtil.getScreenResolution(context);
        info.appVersion = DeviceUtil.getAppVersionName(context);
        NetWorkStatus status = ExtensionUtil.getNetworkStatus(getServiceKeeperMaster());
        // Without a network status, networkType and localIp stay null.
        if (status != null) {
            info.networkType = status.getNetTypeName();
            info.localIp = status.getLocalIp();
        }
        // A local copy, so latitude and longitude come from the same Location even if the callback
        // replaces it meanwhile.
        Location l = location;
        info.latitude = l == null ? "" : String.valueOf(l.getLatitude());
        info.longitude = l == null ? "" : String.valueOf(l.getLongitude());
        return info;
    }

    private static String orElse(String value, String fallback) {
        // Null and empty values both take the fallback.
        return TextUtils.isEmpty(value) ? fallback : value;
    }

    @Override
    protected ProxyServiceUniqueId<IDeviceModule> serviceUniqueId() {
        return ServiceController.Service.deviceModuleSuid;
    }
}
