/*
 * Prepares each outgoing request before it is sent. It optionally swaps the host for an HTTP DNS
 * address and fills the request's JSON body with app, device and config values. That body is
 * SM4-encrypted into header p1, with the wrapped key and IV in p2, and the access id, language and
 * fixed headers are added. utid, and for all but one tracking URL rtid, go into the fields.
 * Because encryption happens before utid and rtid are added, those two fields are not part of p1.
 */
package com.netease.urs.ext.http.interceptor;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebSettings;

import com.netease.android.extension.modular.base.AbstractSDKInstance;
import com.netease.android.extension.servicekeeper.master.IServiceKeeperMaster;
import com.netease.urs.ext.http.XRequest;
import com.netease.urs.ext.http.XResponse;
import com.netease.urs.ext.http.XUrl;
import com.netease.urs.ext.http.chain.Chain;
import com.netease.urs.model.URSConfig;
import com.netease.urs.modules.device.DeviceInformation;
import com.netease.urs.modules.device.IDeviceModule;
import com.netease.urs.modules.networkstatus.NetWorkStatus;
import com.netease.urs.modules.sdkinit.ISDKInitApi;
import com.netease.urs.modules.security.EncryptionInfo;
import com.netease.urs.modules.security.ISecurityModule;
import com.netease.urs.utils.ExtensionUtil;
import com.netease.urs.utils.HexUtil;
import com.netease.urs.utils.HttpDNSUtil;
import com.netease.urs.utils.LogcatUtils;
import com.netease.urs.utils.Md5Util;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class RequestParamAssembleInterceptor extends SkmInterceptor {

    public RequestParamAssembleInterceptor(IServiceKeeperMaster master) {
        super(master);
    }

    /**
     * Returns a random UUID with its dashes removed, normally 32 hex characters. A result of any
     * other length is replaced by Md5Util.md5 of it.
     */
    private String generateRequestId() {
        String s = UUID.randomUUID().toString().replace("-", "");
        if (s.length() != 32) {
            s = Md5Util.md5(s);
        }
        return s;
    }

    @Override
    public XResponse intercept(Chain chain) throws Exception {
        XRequest request = chain.request();
        IServiceKeeperMaster master = getMaster();
        URSConfig config = ExtensionUtil.getConfig(master);

        // Set on every request, whether or not HTTP DNS is enabled.
        request.setBackupIpv6Enabled(config.isIPV6());
        if(config.isHttpDnsToggle()) {
            Uri uri = request.getUri();
            String host = uri.getHost();
            // Only hosts that XUrl recognizes are rewritten, and all other hosts keep their name.
            if(XUrl.isURSRequest(host)) {
                NetWorkStatus networkStatus = ExtensionUtil.getNetworkStatus(master);
                String ipv4 = HttpDNSUtil.resolveIp((networkStatus != null && networkStatus.isWifi()), config.isIPV6(), host);
                if(!TextUtils.isEmpty(ipv4)) {
                    // The authority becomes the resolved address while the original name goes into
                    // the host header. CallServerInterceptor sends that header and its certificate
                    // check reads it when the address is in the HTTP DNS cache.
                    Uri.Builder uriBuilder = uri.buildUpon().authority(ipv4);
                    request.putHeader("host", host);
                    request.setUri(uriBuilder.build());
                    // Caching the pair lets the hostname verifier recognize this address later
                    // through isIpCached.
                    HttpDNSUtil.cacheIpIfAbsent(host, ipv4);
                }
            }
        }

        Context context = AbstractSDKInstance.APPLICATION_CONTEXT;
        IDeviceModule deviceModule = ExtensionUtil.getDeviceModule(master);
        DeviceInformation deviceInformation = deviceModule.getDeviceInformation();
        // The body object is taken from the request and filled in place, so values already present
        // under these keys are overwritten.
        JSONObject json = request.getJsonBody();
        ISDKInitApi sdkInitModule = ExtensionUtil.getSdkInitModule(master);
        ISecurityModule securityModule = ExtensionUtil.getSecurityModule(master);
        String appId = sdkInitModule.getAppIdFromCache();
        json.put("appId", appId);
        json.put("product", config.getProductId());
        json.put("platform", "android");
        json.put("version", "1.0.0");
        json.put("appVersion", deviceInformation.getAppVersion());
        json.put("systemVersion", Build.VERSION.SDK_INT);
        json.put("model", Build.MODEL);
        json.put("resolution", deviceInformation.getResolution());
        json.put("carrier", deviceInformation.getSimOperator());
        json.put("network", deviceInformation.getNetworkType());
        // The emulator flag is sent as 1 or 0 rather than as a boolean.
        json.put("emulator", deviceInformation.getEmulator() ? 1 : 0);
        json.put("aId", deviceInformation.getAndroidId());
        json.put("uniqueId", deviceInformation.getUniqueId());
        json.put("uniqueIdCf", config.getpUniqueIdCf());
        json.put("packageSign", securityModule.getSignature());

        json.put("ydUniqueId", deviceInformation.getDeviceId());
        json.put("pUniqueId", config.getpUniqueId());

        json.put("ua", WebSettings.getDefaultUserAgent(context));
        json.put("time", System.currentTimeMillis());
        json.put("reqId", generateRequestId());

        // The tracking URL is excluded from debug logging, and the check compares the full URI
        // string.
        if(!"https://fl.login.example/track/__utm.gif".equals(request.getUri().toString())) {
            LogcatUtils.debug("接口请求..." + request.getUri().getPath() + "..." + json);
        }
        // The full body is SM4-encrypted into p1. Key and IV are wrapped as JSON, passed through
        // encryptWithServerKey and hex-encoded into p2.
        EncryptionInfo encInfo = securityModule.encryptSm4(json.toString());
        request.putHeader("p1", encInfo.getEncryptedData());

        JSONObject k2 = new JSONObject();
        k2.put("smkey", encInfo.getKey());
        k2.put("smIv", encInfo.getIv());
        // p2 uses lower-case hex here, unlike the upper-case hex used in
        // DeviceUploadParamsInterceptor.
        request.putHeader("p2", HexUtil.bytesToHex(securityModule.encryptWithServerKey(k2.toString()).getBytes(StandardCharsets.UTF_8)));
        request.putHeader("p3", config.getAccessId());
        request.putHeader("p4", config.getLanguage());

        // The JSON content type matches the POST body that CallServerInterceptor writes from the
        // fields.
        addHeaders(request);
        Map<String, Object> fields = request.getFields();
        fields.put("utid", appId);
        if(!"https://fl.login.example/track/__utm.gif".equals(request.getUri().toString())) {
            // This rtid is a second, separate random id, not the reqId placed in the encrypted
            // body. DeviceUploadInterceptor reports device info under it.
            String reqId = generateRequestId();
            fields.put("rtid", reqId);
        }
        return chain.proceed(request);
    }

    private void addHeaders(XRequest request) {
        request.putHeader("Connection", "close").putHeader("Content-Type", "application/json");
    }

}
