/*
 * QQ login settings that default the scope to get_simple_userinfo, report the QQ channel, and
 * convert to the internal QQ config with the same key, secret and scope.
 */
package com.netease.oauth.expose;

public class QQAuthConfig extends AuthConfig {
    public static final String DEFAULT_SCOPE = "get_simple_userinfo";

    public QQAuthConfig(String qqAppId, String qqAppSecret) {
        this(qqAppId, qqAppSecret, DEFAULT_SCOPE);
    }

    public QQAuthConfig(String qqAppId, String qqAppSecret, String scope) {
        super(qqAppId, qqAppSecret, scope);
    }

    @Override
    public com.netease.urs.modules.login.auth.AuthConfig convert() {
        return new com.netease.urs.modules.login.auth.qq.QQAuthConfig(getAppKey(), getAppSecrect(), getScope());
    }

    @Override
    public AuthChannel getAuthChannel() {
        return AuthChannel.QQ;
    }
}
