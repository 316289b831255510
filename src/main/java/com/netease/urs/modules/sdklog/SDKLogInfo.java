/*
 * Builder-style record for one SDK event. Chained setters fill event-specific fields on top of the
 * inherited device and session fields. toJson flattens everything into one JSON object, turning a
 * captured Throwable into its printed stack trace and the parameter map into a Base64 query
 * string.
 */
package com.netease.urs.modules.sdklog;

import android.text.TextUtils;
import android.util.Base64;

import com.netease.android.extension.ext.CollectionExt;
import com.netease.android.extension.func.NFunc1R;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SDKLogInfo extends BaseLogInfo {

    private String eventTypeCode;
    private String ssn;
    private String stackTrace;
    private Integer errorCode;
    private String msg;
    private String netTrace;
    private String function;
    private String loginType;
    /**
     * Values are kept as strings. Putting a key that already exists replaces its earlier value.
     */
    private final Map<String, String> parameters = new HashMap<>();
    private String originType;

    public SDKLogInfo(String eventTypeCode) {
        this.eventTypeCode = eventTypeCode;
    }

    /**
     * With this constructor the event code stays null, so the manager never starts a new session
     * for such a record.
     */
    public SDKLogInfo() {
    }

    public SDKLogInfo setMsg(String msg) {
        this.msg = msg;
        return this;
    }

    public SDKLogInfo setErrorCode(Integer errorCode) {
        this.errorCode = errorCode;
        return this;
    }

    public SDKLogInfo setStackTrace(Throwable t) {
        this.stackTrace = throwableToString(t);
        return this;
    }

    /**
     * A null map is ignored, and entries with null values are skipped. Other values are stored
     * through toString.
     */
    public SDKLogInfo addParameters(Map<String, Object> map) {
        if (map != null) {
            for (String k : map.keySet()) {
                Object obj = map.get(k);
                if (obj != null) {
                    parameters.put(k, obj.toString());
                }
            }
        }
        return this;
    }

    public SDKLogInfo setFunction(String function) {
        this.function = function;
        return this;
    }

    public String getStackTrace() {
        // throwableToString(null) returns null, so an unset or empty trace is reported as null.
        return TextUtils.isEmpty(stackTrace) ? throwableToString(null) : stackTrace;
    }

    private String throwableToString(Throwable t) {
        if (t == null) {
            return null;
        }
        StringWriter sw = new StringWriter();
        // printStackTrace writes the full trace, including any chain of causes.
        t.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    public SDKLogInfo setLoginType(String loginType) {
        this.loginType = loginType;
        return this;
    }

    public SDKLogInfo setOriginType(String originType) {
        this.originType = originType;
        return this;
    }

    public String getEventTypeCode() {
        return eventTypeCode;
    }

    public String getSsn() {
        return ssn;
    }

    public SDKLogInfo setSsn(String ssn) {
        this.ssn = ssn;
        return this;
    }

    private String encodeParameters() {
        try {
            // For example, {a=1, b=x} joins to "a=1&b=x". HashMap gives no fixed order, and keys
            // and values are not escaped.
            String params = CollectionExt.join(parameters.keySet(), "&",
                    (NFunc1R<String, String>) k -> k + "=" + parameters.get(k));
            if (params != null) {
                // Base64.DEFAULT wraps output lines at 76 characters and ends with a newline.
                return Base64.encodeToString(params.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any failure, or a null join result, yields an empty string, so the key is still present.
        return "";
    }

    /**
     * JSONObject.put with a null value removes the key, so unset fields are simply absent from the
     * output. If a put throws, the object built so far is returned.
     */
    JSONObject toJson() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("sessionId", sessionId);
            jo.put("eventTypeCode", eventTypeCode);
            jo.put("time", time);
            jo.put("ssn", ssn);
            jo.put("platform", platform);
            jo.put("version", version);
            jo.put("appId", appId);
            jo.put("carrier", carrier);
            jo.put("network", network);
            jo.put("resolution", resolution);
            jo.put("emulator", emulator);
            jo.put("appVersion", appVersion);
            jo.put("systemVersion", systemVersion);
            jo.put("model", model);
            jo.put("userIp", userIp);
            jo.put("ydUniqueId", ydUniqueId);
            jo.put("bundleId", bundleId);
            jo.put("timezone", timezone);
            jo.put("netTrace", netTrace);
            jo.put("errorCode", errorCode);
            jo.put("msg", msg);
            jo.put("function", function);
            jo.put("stackTrace", getStackTrace());
            jo.put("parameters", encodeParameters());
            jo.put("loginType", loginType);
            jo.put("originType", originType);
        } catch (Exception ignored) {
        }
        return jo;
    }
}
