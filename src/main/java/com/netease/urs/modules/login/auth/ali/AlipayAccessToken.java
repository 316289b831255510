/*
 * Gson model of the fields in an Alipay authorization result, with SerializedName giving each
 * snake_case key. AlipayAuthResponse fills it from the result string through
 * CommonUtil.queryToObject.
 */
package com.netease.urs.modules.login.auth.ali;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class AlipayAccessToken {
    @SerializedName("result_code")
    private int resultCode;
    @SerializedName("apiname")
    private String apiName;
    @SerializedName("app_id")
    private String appId;
    @SerializedName("app_name")
    private String appName;
    @SerializedName("auth_code")
    private String authCode;
    @SerializedName("auth_type")
    private String authType;
    @SerializedName("biz_type")
    private String bizType;
    @SerializedName("pid")
    private String pid;
    @SerializedName("product_id")
    private String productId;
    @SerializedName("scope")
    private String scope;
    @SerializedName("sign")
    private String sign;
    @SerializedName("sign_date")
    private String signDate;
    @SerializedName("sign_type")
    private String signType;
    @SerializedName("target_id")
    private String targetId;
    @SerializedName("alipay_open_id")
    private String alipayOpenId;

    /**
     * AlipayAuthorizer reports this auth code as the access token when the result code is 200.
     */
    public String getAuthCode() {
        return authCode;
    }

    /**
     * AlipayAuthorizer compares this against 200, and any other value becomes the error code of
     * the failure.
     */
    public int getResultCode() {
        return resultCode;
    }
}
