/*
 * Replaces a DeviceInformation object carried in the request fields with an encrypted device
 * report, then passes the request on. buildDeviceInfo gathers device and config values into JSON,
 * which is SM4-encrypted into di. The SM4 key and IV are encrypted with the device-info key and
 * hex-encoded into sm4Key and sm4IV. Failures are swallowed, so the request still goes on,
 * possibly without these fields.
 */
package com.netease.urs.ext.http.interceptor;

import com.netease.android.extension.servicekeeper.master.IServiceKeeperMaster;
import com.netease.urs.ServiceController;
import com.netease.urs.ext.http.XRequest;
import com.netease.urs.ext.http.XResponse;
import com.netease.urs.ext.http.chain.Chain;
import com.netease.urs.model.URSConfig;
import com.netease.urs.modules.device.DeviceInformation;
import com.netease.urs.modules.sdkinit.ISDKInitApi;
import com.netease.urs.modules.security.EncryptionInfo;
import com.netease.urs.modules.security.ISecurityModule;
import com.netease.urs.utils.ExtensionUtil;
import com.netease.urs.utils.HexUtil;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONObject;

public class DeviceUploadParamsInterceptor extends SkmInterceptor {

    /**
     * Field key under which the caller places a DeviceInformation object; it is removed before
     * sending, so the object itself never goes out.
     */
    public static String deviceDataInfoKey = "device_data_info";

    public DeviceUploadParamsInterceptor(IServiceKeeperMaster master) {
        super(master);
    }

    @Override
    public XResponse intercept(Chain chain) throws Exception {
        XRequest request = chain.request();

        Map<String, Object> fields = request.getFields();


        try {
            IServiceKeeperMaster master = getMaster();

            // A value that is not a DeviceInformation throws ClassCastException here, which the
            // outer catch absorbs, so the removal and the src field are both skipped. A missing
            // value just gives null.
            DeviceInformation deviceInformation = (DeviceInformation) fields.get(deviceDataInfoKey);
            // Removed before encryption, so the object leaves the fields even if a later step
            // fails.
            fields.remove(deviceDataInfoKey);

            //生成请求报文
            JSONObject reqData = buildDeviceInfo(master, deviceInformation);

            String di, sm4Key, sm4IV;
            try {
                ISecurityModule securityModule = ExtensionUtil.getSecurityModule(master);
                // If buildDeviceInfo returned null this line throws, and none of di, sm4Key or
                // sm4IV are added.
                EncryptionInfo encryptionInfo = securityModule.encryptSm4(reqData.toString());
                di = encryptionInfo.getEncryptedData();
                // Key and IV go through encryptWithDeviceInfoKey, then the UTF-8 bytes are
                // upper-case hex encoded, e.g. "Z" becomes "5A".
                sm4Key = HexUtil.bytesToHexUpper(securityModule.encryptWithDeviceInfoKey(encryptionInfo.getKey()).getBytes(StandardCharsets.UTF_8));
                sm4IV = HexUtil.bytesToHexUpper(securityModule.encryptWithDeviceInfoKey(encryptionInfo.getIv()).getBytes(StandardCharsets.UTF_8));
                // All three are put only after every encryption step succeeded, so they appear
                // together or not at all.
                fields.put("di", di);
                fields.put("sm4Key", sm4Key);
                fields.put("sm4IV", sm4IV);
            } catch (Exception ignored) {}
            // Added even when encryption failed; it is skipped only if reading the field itself
            // threw.
            fields.put("src", "SDK_Android");
        } catch (Exception ignored) { }

        return chain.proceed(request);
    }

    /**
     * Builds the plaintext device report from deviceInformation and the SDK config. Any exception,
     * for example from a null deviceInformation or config, makes it return null instead of a
     * partial object.
     */
    private JSONObject buildDeviceInfo(IServiceKeeperMaster master, DeviceInformation deviceInformation) {
        JSONObject json = new JSONObject();
        try {
            URSConfig config = ExtensionUtil.getConfig(master);

            json.put("sn", "android");
            json.put("dn", deviceInformation.getDeviceBrand());
            json.put("rs", deviceInformation.getResolution());
            json.put("ca", deviceInformation.getSimOperator());
            json.put("nw", deviceInformation.getNetworkType());
            json.put("is", deviceInformation.getEmulator());
            json.put("la", deviceInformation.getLatitude());
            json.put("lo", deviceInformation.getLongitude());
            json.put("im", deviceInformation.getImei());
            json.put("mac", deviceInformation.getMacAddress());
            json.put("aid", deviceInformation.getAndroidId());
            json.put("sv", deviceInformation.getOsVersion());
            json.put("md", deviceInformation.getModel());
            json.put("uid", deviceInformation.getUniqueId());
            json.put("idcf", deviceInformation.getUniqueId());
            json.put("pdt", config.getProductId());
            json.put("pv", deviceInformation.getAppVersion());
            json.put("yv", "1.0.0");
            json.put("ydfp", deviceInformation.getDeviceId());


            // appid is included only when the SDK init module is registered and has a cached app
            // id.
            ISDKInitApi sdkInitModule = master.obtainProxyOrNull(ServiceController.Service.sdkInitModuleSuid);
            if(sdkInitModule != null) {
                String appId = sdkInitModule.getAppIdFromCache();
                if(appId != null) {
                    json.put("appid", appId);
                }
            }

            // p_uid and p_idcf are optional, and with a null value the key is left out of the
            // report.
            if(config.getpUniqueId() != null) {
                json.put("p_uid", config.getpUniqueId());
            }

            if(config.getpUniqueIdCf() != null) {
                json.put("p_idcf", config.getpUniqueIdCf());
            }
        } catch (Exception e) {
            json = null;
        }
        return json;
    }
}
