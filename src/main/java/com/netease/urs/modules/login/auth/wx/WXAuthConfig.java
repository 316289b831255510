/*
 * Configures WeChat login with an app key, secret and scope, defaulting to snsapi_userinfo, and
 * reports the WeChat channel.
 */
package com.netease.urs.modules.login.auth.wx;

import com.netease.urs.annotation.SDKExport;
import com.netease.urs.modules.login.auth.AuthChannel;
import com.netease.urs.modules.login.auth.AuthConfig;

@SDKExport
public class WXAuthConfig extends AuthConfig {

    /**
     * The scope requested when the two-argument constructor is used.
     */
    public static final String DEFAULT_SCOPE = "snsapi_userinfo";

    public WXAuthConfig(String appKey, String appSecret) {
        this(appKey, appSecret, DEFAULT_SCOPE);
    }

    public WXAuthConfig(String appKey, String appSecret, String scope) {
        super(appKey, appSecret, scope);
    }

    @Override
    public AuthChannel getAuthChannel() {
        return AuthChannel.WEIXIN;
    }
}
