package com.sina.weibo.sdk.auth;

import android.text.TextUtils;

/**
 * Stand-in for the Weibo SDK's access token (the served package can't load on a JVM host): valid while
 * it has a token and hasn't expired.
 */
public class Oauth2AccessToken {

    private final String accessToken;
    private final long expiresAt;

    public Oauth2AccessToken(String accessToken, long expiresAt) {
        this.accessToken = accessToken;
        this.expiresAt = expiresAt;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(accessToken) && System.currentTimeMillis() < expiresAt;
    }
}
