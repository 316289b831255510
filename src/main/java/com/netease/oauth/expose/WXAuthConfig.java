/*
 * WeChat login settings that default the scope to snsapi_userinfo, report the WEIXIN channel, and
 * convert to the internal WeChat config with the same key, secret and scope.
 */
package com.netease.oauth.expose;

public class WXAuthConfig extends AuthConfig {
    public static final String DEFAULT_SCOPE = "snsapi_userinfo";

    public WXAuthConfig(String wechatAppId, String wechatAppSecret) {
        this(wechatAppId, wechatAppSecret, DEFAULT_SCOPE);
    }

    public WXAuthConfig(String wechatAppId, String wechatAppSecret, String scope) {
        super(wechatAppId, wechatAppSecret, scope);
    }

    @Override
    public com.netease.urs.modules.login.auth.AuthConfig convert() {
        return new com.netease.urs.modules.login.auth.wx.WXAuthConfig(getAppKey(), getAppSecrect(), getScope());
    }

    @Override
    public AuthChannel getAuthChannel() {
        return AuthChannel.WEIXIN;
    }
}
