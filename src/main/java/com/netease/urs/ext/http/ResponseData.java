package com.netease.urs.ext.http;

import com.netease.urs.err.ErrorStyle;
import com.google.gson.annotations.SerializedName;

/**
 * One server reply, as GsonHelper's adapter fills it from the JSON keys: result, msg, key, iv,
 * data, enc (encrypted), ipv6 and errorStyle. Any key absent from the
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
     * 服务器返回的SM4密钥（已加密）
     */
    private String key;
    /**
     * 服务器返回的数据内容
     */
    private String data;
    /**
     * 服务器返回的SM4向量（已加密）
     */
    private String iv;
    /**
     * 数据内容是否加密
     */
    private boolean encrypted;
    /**
     * 服务器返回的ipv6标记
     */
    private boolean ipv6;
    /**
     * 错误块信息
     */
    private ErrorStyle errorStyle;

    public int getResultCode() {
        return resultCode;
    }

    public String getData() {
        return data;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getKey() {
        return key;
    }

    public String getMessage() {
        return message;
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public void setIv(String iv) {
        this.iv = iv;
    }

    public ErrorStyle getErrorStyle() {
        return errorStyle;
    }

    public String getIv() {
        return iv;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setIpv6(boolean ipv6) {
        this.ipv6 = ipv6;
    }

    public void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }

    /**
     * errorStyle is null unless the server sends it or this setter is called.
     */
    public void setErrorStyle(ErrorStyle errorStyle) {
        this.errorStyle = errorStyle;
    }
}
