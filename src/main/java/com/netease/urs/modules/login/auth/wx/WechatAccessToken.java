/*
 * Parses the JSON body of WeChat's access token reply into public fields and tells whether it
 * holds an access token; WXAuthorizer builds its result from it.
 */
package com.netease.urs.modules.login.auth.wx;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信 access_token 接口返回的数据
 * <pre>
 * {
 *   "access_token":"ACCESS_TOKEN",
 *   "expires_in":7200,
 *   "refresh_token":"REFRESH_TOKEN",
 *   "openid":"OPENID",
 *   "scope":"SCOPE",
 *   "unionid": "UNIONID"
 * }
 * </pre>
 */
public class WechatAccessToken {

    public String accessToken;
    public int expiresIn;
    public String refreshToken;
    public String openId;
    public String scope;
    public String unionId;

    /**
     * Private, so instances come only from parse.
     */
    private WechatAccessToken() {
    }

    /**
     * Throws JSONException if the text is not a JSON object. Missing keys never throw: strings
     * fall back to an empty string and expires_in falls back to -1.
     */
    public static WechatAccessToken parse(String text) throws JSONException {
        WechatAccessToken at = new WechatAccessToken();
        JSONObject obj = new JSONObject(text);
        at.accessToken = obj.optString("access_token", "");
        at.expiresIn = obj.optInt("expires_in", -1);
        at.refreshToken = obj.optString("refresh_token", "");
        at.openId = obj.optString("openid", "");
        at.scope = obj.optString("scope", "");
        at.unionId = obj.optString("unionid", "");
        return at;
    }

    @Override
    public String toString() {
        return "access_token: " + accessToken
                + ", expires_in: " + expiresIn
                + ", refresh_token: " + refreshToken
                + ", openid: " + openId
                + ", scope: " + scope
                + ", unionid: " + unionId;
    }

    public boolean isValid() {
        // Only access_token is checked, so a reply like {"expires_in":7200} without it is invalid,
        // while one lacking openid is still valid.
        return !TextUtils.isEmpty(accessToken);
    }
}
