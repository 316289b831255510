/*
 * Builds the JSON body of a recoverLog call to sdk-log-service, sent as application/json. It
 * carries three indexed parameters: the config id, a device and signature query string encrypted
 * with the config key, and the content exactly as given. The constructor fails early if the config
 * has no id. All parameters are built at construction, and toJson only lays them out.
 */
package com.netease.loginapi.library.vo;

import android.content.Context;

import com.netease.loginapi.NEConfig;
import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.library.BaseRequest;
import com.netease.loginapi.util.CipherUtil;
import com.netease.loginapi.util.DebugLog;
import com.netease.loginapi.util.DeviceInfo;
import com.netease.loginapi.util.NELoginJni;
import com.netease.loginapi.util.SignUtil;
import com.netease.urs.android.http.Json;
import com.netease.urs.android.http.NameValuePair;
import com.netease.urs.android.http.entity.ContentType;
import com.netease.urs.android.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PLogUpload extends BaseRequest implements Json {

    private transient List<NameValuePair> parameters = new ArrayList<NameValuePair>();

    public PLogUpload(Context context, String content, NEConfig config) throws URSException {
        super(config);
        String sdkAppId = mConfig.getId();
        // Only null is rejected. An empty id is still sent.
        if (sdkAppId == null) {
            throw URSException.ofIO(1003, "Can not resolve id parameter");
        }
        parameters.add(new BasicNameValuePair("index_1", sdkAppId));
        // The config key serves as the encryption key for index_2.
        parameters.add(new BasicNameValuePair("index_2", buildKeyParameter(context, mConfig.getKey())));
        // Unlike PLogInfo, this class does not encode the content; it is stored as passed.
        parameters.add(new BasicNameValuePair("index_3", content));
    }

    /**
     * Builds "model=...&uniqueID=...&uniqueID_cf=...&ctt=...&sign=..." and encrypts it with
     * CipherUtil. The model and device id are read before the try block, so exceptions from those
     * lookups are not turned into error 1003. Any failure in signing or encrypting is.
     */
    private String buildKeyParameter(Context context, String key) throws URSException {
        String model = DeviceInfo.getModel();
        String deviceId = DeviceInfo.getUniqueId(context);
        String ctt = "" + System.currentTimeMillis();

        try {
            // The signed string is the device id twice followed by the time. For example, id "abc"
            // at time 1000 gives "abcabc1000".
            String uuid = SignUtil.sign(NELoginJni.getConsts(1), String.format("%s%s%s", deviceId, deviceId, ctt));
            String params = String.format(
                    "model=%s&uniqueID=%s&uniqueID_cf=%s&ctt=%s&sign=%s",
                    model,
                    deviceId,
                    deviceId,
                    ctt,
                    java.net.URLEncoder.encode(uuid, "utf-8"));

            return CipherUtil.encrypt(params, key);
        } catch (Exception e) {
            throw URSException.ofIO(1003, "Can not resolve key parameter");
        }
    }


    @Override
    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("serviceName", "sdk-log-service");
            // The method name is fixed here, whereas PLogInfo takes it from its caller.
            json.put("methodName", "recoverLog");
            JSONArray params = new JSONArray();
            for (int i = 0; i < parameters.size(); i++) {
                NameValuePair pair = parameters.get(i);
                JSONObject param = new JSONObject();
                param.put(pair.getName(), pair.getValue());
                params.put(i, param);
            }
            // As in PLogInfo, the parameter array is stored as its string form, not as a nested
            // array.
            json.put("parameters", params.toString());
        } catch (Exception e) {
            DebugLog.logStack(getClass(), e);
            URSException.throwError(e);
        }
        return json.toString();
    }

    @Override
    public ContentType getContentType() {
        return ContentType.APPLICATION_JSON;
    }

    /**
     * A HashMap sized for one entry and holding exactly the pair passed in. As an inner class,
     * each instance is tied to an enclosing PLogUpload.
     */
    class ParamMap extends HashMap<String, String> {
        ParamMap(String key, String value) {
            super(1);
            put(key, value);
        }
    }
}
