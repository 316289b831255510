package com.netease.urs.ext.http;

import com.netease.urs.err.ErrorStyle;
import com.google.gson.annotations.SerializedName;

/**
 * One server reply, as GsonHelper's adapter fills it from the JSON keys: result, msg, key (sessionId),
 * iv (data), data (token), enc (loggedIn), ipv6 (retryable) and errorStyle. Any key absent from the
 * reply leaves its field at the Java default: 0, false or null.
 */
public class ResponseData {
    /**
     * 服务器返回的错误码
     */
    @SerializedName("result")
    private int resultCode;
    /**
     * 服务器返回的错误信息
     */
    private String message;
    /**
     * 服务器返回的登录session
     */
    private String sessionId;
    /**
     * 登录token
     */
    private String token;
    /**
     * 服务器返回的数据内容
     */
    private String data;
    /**
     * 登录状态
     */
    private boolean loggedIn;
    /**
     * 是否应该重试
     */
    private boolean retryable;
    /**
     * 错误块信息
     */
    private ErrorStyle errorStyle;

    public int getResultCode() {
        return resultCode;
    }

    public String getToken() {
        return token;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getMessage() {
        return message;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public void setData(String data) {
        this.data = data;
    }

    public ErrorStyle getErrorStyle() {
        return errorStyle;
    }

    public String getData() {
        return data;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setRetryable(boolean retryable) {
        this.retryable = retryable;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    /**
     * errorStyle is null unless the server sends it or this setter is called.
     */
    public void setErrorStyle(ErrorStyle errorStyle) {
        this.errorStyle = errorStyle;
    }
}
