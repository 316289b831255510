/*
 * An immutable holder filled once by the constructor; each subclass names, through getAuthChannel,
 * the login channel these values belong to.
 */
package com.netease.urs.modules.login.auth;

import com.netease.urs.annotation.SDKExport;

/**
 * The app key, secret and scope of one third-party login channel.
 */
@SDKExport
public abstract class AuthConfig {

    private final String appKey;
    private final String appSecret;
    private final String scope;

    public AuthConfig(String appKey, String appSecret, String scope) {
        this.appKey = appKey;
        this.appSecret = appSecret;
        this.scope = scope;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public String getScope() {
        return scope;
    }

    public abstract AuthChannel getAuthChannel();
}
