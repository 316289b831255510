/*
 * Builds the JSON body for a call to sdk-log-service, using a method name chosen by the caller.
 * The body carries three indexed parameters: the app key, a URL-encoded JSON block describing the
 * device, and the URL-encoded log content. All parameter work happens in the constructor, and
 * toJson only lays out the stored list. getContentType returns null here.
 */
package com.netease.loginapi.library.vo;

import android.content.Context;

import com.netease.loginapi.NEConfig;
import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.util.DebugLog;
import com.netease.loginapi.util.DeviceInfo;
import com.netease.loginapi.util.NELoginJni;
import com.netease.loginapi.util.SignUtil;
import com.netease.urs.android.http.Json;
import com.netease.urs.android.http.NameValuePair;
import com.netease.urs.android.http.entity.ContentType;
import com.netease.urs.android.http.message.BasicNameValuePair;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PLogInfo implements Json {

    private String methodName = null;

    /**
     * The list reaches the body only through toJson, in insertion order, which fixes the positions
     * of index_1 to index_3.
     */
    private transient List<NameValuePair> parameters = new ArrayList<NameValuePair>();

    public PLogInfo(Context context,JSONArray content,String methodName ,String appKey) throws URSException, UnsupportedEncodingException {
        this.methodName = methodName;
        parameters.add(new BasicNameValuePair("index_1", appKey));
        parameters.add(new BasicNameValuePair("index_2", buildDeviceParam(context)));
        // In debug builds, the raw content is logged before it is encoded.
        if(NEConfig.DEBUG){
            DebugLog.log(getClass().getName(), "log index_3:" + content.toString());
        }
        // The content array is serialized and URL-encoded as UTF-8, so the server receives it as
        // an encoded string.
        parameters.add(new BasicNameValuePair("index_3",
                java.net.URLEncoder.encode(content.toString(), "UTF-8")));
    }

    /**
     * Builds a JSON object with the device model, the device id twice, the current time in
     * milliseconds and a signature, then URL-encodes it. For example, id "abc" at time 1000 signs
     * the string "abcabc1000". Any failure becomes IO error 1003.
     */
    private String buildDeviceParam(Context context) throws URSException {
        try {
            String deviceId = DeviceInfo.getUniqueId(context);
            // The time is turned into a string once, so the signature and the "ctt" field carry
            // the same value.
            String ctt = "" + System.currentTimeMillis();
            String uuid = SignUtil.sign(NELoginJni.getConsts(1), String.format("%s%s%s", deviceId, deviceId, ctt));
            JSONObject obj = new JSONObject();
            obj.put("model", DeviceInfo.getModel());
            obj.put("uniqueID", deviceId);
            obj.put("uniqueID_cf", deviceId);
            obj.put("ctt", ctt);
            obj.put("sign", uuid);
            return java.net.URLEncoder.encode(obj.toString(), "UTF-8");
        } catch (Exception e) {
            throw URSException.ofIO(1003, "Can not resolve key parameter");
        }
    }


    @Override
    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("serviceName", "sdk-log-service");
            json.put("methodName", methodName);
            JSONArray params = new JSONArray();
            for (int i = 0; i < parameters.size(); i++) {
                NameValuePair pair = parameters.get(i);
                JSONObject param = new JSONObject();
                param.put(pair.getName(), pair.getValue());
                params.put(i, param);
            }
            json.put("parameters", params.toString());
        } catch (Exception e) {
            DebugLog.logStack(getClass(), e);
            // Errors are logged with their stack trace and then passed to URSException.throwError.
            URSException.throwError(e);
        }
        return json.toString();
    }

    @Override
    public ContentType getContentType() {
        return null;
    }
}
