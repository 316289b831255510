/*
 * Mutable description of one request: path or URI, method, host type, headers, form fields, JSON
 * body, retry and IPv6-backup flags, and the error codes it carries. Most setters return this for
 * chaining. setPath builds the URI from the current host type, so the host type must be chosen
 * before the path; changing it later does not rebuild the URI.
 */
package com.netease.urs.ext.http;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class XRequest {
    private Uri uri;
    private String path; //请求路径
    /**
     * Defaults to GET; post() and get() switch it.
     */
    private String method = "GET";
    private XUrl.HostType hostType = XUrl.HostType.DEFAULT_HOST_TYPE;//请求的host类型
    private boolean retryEnabled = true; //是否需要重试

    private final Map<String, Object> headers = new HashMap<>();
    private final JSONObject jsonBody = new JSONObject();
    private final Map<String, Object> fields = new HashMap<>();

    private boolean backupIpv6Enabled;//是否备份请求
    /**
     * Three starting codes; appendErrorCodes only extends this list, and nothing here removes
     * codes.
     */
    private int[] errorCodes = {12010, 12020, 12040};

    /**
     * Set by XHttpClient.execute just before dispatch, and null until then.
     */
    private XHttpClient client;


    public XRequest setRetryEnabled(boolean retryEnabled) {
        this.retryEnabled = retryEnabled;
        return this;
    }

    /**
     * Turning the flag on selects the IPv6 host. Turning it off restores the default host only if
     * the IPv6 host was in use, so a different host type chosen earlier is kept. Only the host
     * type changes here; the URI changes only on a later setPath.
     */
    public void setBackupIpv6Enabled(boolean backupIpv6Enabled) {
        this.backupIpv6Enabled = backupIpv6Enabled;
        if (backupIpv6Enabled) {
            this.hostType = XUrl.HostType.BACKUP_IPV6_HOST_TYPE;
        } else if (this.hostType == XUrl.HostType.BACKUP_IPV6_HOST_TYPE) {
            this.hostType = XUrl.HostType.DEFAULT_HOST_TYPE;
        }
    }

    public Map<String, Object> getHeaders() {
        return headers;
    }

    public XUrl.HostType getHostType() {
        return hostType;
    }

    public XHttpClient getClient() {
        return client;
    }

    public String getMethod() {
        return method;
    }


    public JSONObject getJsonBody() {
        return jsonBody;
    }

    public Map<String, Object> getFields() {
        return fields;
    }

    public String getPath() {
        return path;
    }

    public Uri getUri() {
        return uri;
    }

    public boolean isRetryEnabled() {
        return retryEnabled;
    }

    public XRequest post() {
        this.method = "POST";
        return this;
    }

    public XRequest setUri(Uri uri) {
        this.uri = uri;
        return this;
    }

    public XRequest putField(String key, Object v) {
        fields.put(key, v);
        return this;
    }

    public XRequest setPath(String path) {
        this.path = path;
        this.uri = XUrl.createUrl(hostType.host, path);
        return this;
    }

    public XRequest putJsonBody(String key, Object v) {
        try {
            // If JSONObject rejects the pair, the error is printed, the key is skipped, and
            // chaining goes on.
            jsonBody.put(key, v);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public void setHostType(XUrl.HostType hostType) {
        this.hostType = hostType;
    }


    public int[] getErrorCodes() {
        return errorCodes;
    }

    public XRequest get() {
        this.method = "GET";
        return this;
    }

    public XRequest putHeader(String key, Object v) {
        headers.put(key, v);
        return this;
    }

    public XRequest putStringField(String key, String v) {
        fields.put(key, v);
        return this;
    }

    public XRequest putAllFields(Map<String, Object> fields) {
        this.fields.putAll(fields);
        return this;
    }


    public XRequest appendErrorCodes(int... errorCodes) {
        // Makes a new array with the old codes first: the defaults plus appended {1} give {12010,
        // 12020, 12040, 1}. Duplicates are kept.
        if (errorCodes != null) {
            int[] temp = this.errorCodes;
            this.errorCodes = new int[temp.length + errorCodes.length];
            System.arraycopy(temp, 0, this.errorCodes, 0, temp.length);
            System.arraycopy(errorCodes, 0, this.errorCodes, temp.length, errorCodes.length);
        }
        return this;
    }

    public void setClient(XHttpClient client) {
        this.client = client;
    }
}
