/*
 * Configures QQ login with an app key, secret and permission scope, and reports QQ as its auth
 * channel to shared auth code.
 */
package com.netease.urs.modules.login.auth.qq;

import com.netease.urs.annotation.SDKExport;
import com.netease.urs.modules.login.auth.AuthChannel;
import com.netease.urs.modules.login.auth.AuthConfig;

@SDKExport
public class QQAuthConfig extends AuthConfig
{
    /**
     * Scope used by the two-argument constructor.
     */
    public static final String DEFAULT_SCOPE = "get_simple_userinfo";

    public QQAuthConfig(String appKey, String appSecret)
    {
        this(appKey, appSecret, DEFAULT_SCOPE);
    }

    public QQAuthConfig(String appKey, String appSecret, String scope)
    {
        super(appKey, appSecret, scope);
    }

    @Override
    public AuthChannel getAuthChannel()
    {
        return AuthChannel.QQ;
    }
}
