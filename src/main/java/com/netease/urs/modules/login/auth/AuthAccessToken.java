/*
 * Carries the outcome of a third-party authorization: either a token, with an optional secret and
 * raw data, or a URSException. Setters return this so calls can chain, as AuthResult.toAccessToken
 * does.
 */
package com.netease.urs.modules.login.auth;

import android.text.TextUtils;

import com.netease.urs.err.URSException;

/**
 * Description: 标准三方授权返回数据<br>
 **/
public class AuthAccessToken {
    private String accessToken;
    /**
     * Set in place of a token when authorization failed.
     */
    private URSException error;
    private String tokenSecret;
    private Object data;

    public String getAccessToken() {
        return accessToken;
    }

    public URSException getError() {
        return error;
    }

    public AuthAccessToken setData(Object data) {
        this.data = data;
        return this;
    }

    public AuthAccessToken setError(URSException error) {
        this.error = error;
        return this;
    }

    public AuthAccessToken setTokenSecret(String tokenSecret) {
        this.tokenSecret = tokenSecret;
        return this;
    }

    public String getTokenSecret() {
        return tokenSecret;
    }

    /**
     * Returns false for both a null and an empty token string.
     */
    public boolean hasAccessToken() {
        return !TextUtils.isEmpty(accessToken);
    }

    public AuthAccessToken setAccessToken(String accessToken) {
        this.accessToken = accessToken;
        return this;
    }
}
