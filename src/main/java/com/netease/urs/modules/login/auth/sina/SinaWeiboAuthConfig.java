/*
 * Holds the Weibo app key, secret, permission scope and redirect URL, and reports the Weibo auth
 * channel; SineWBAuthorizer reads the key, redirect URL and scope from it to build the SDK's
 * AuthInfo.
 */
package com.netease.urs.modules.login.auth.sina;

import com.netease.urs.annotation.SDKExport;
import com.netease.urs.modules.login.auth.AuthChannel;
import com.netease.urs.modules.login.auth.AuthConfig;

@SDKExport
public class SinaWeiboAuthConfig extends AuthConfig {

    public static final String SINA_DEFAULT_SCOPE = "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write";
    public static final String DEFAULT_REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
    /**
     * Stored as given, with no null check, and handed to the Weibo SDK as the OAuth redirect.
     */
    private final String redirectURL;

    /**
     * Requests the full default scope list, but the redirect URL must still be supplied by the
     * caller.
     */
    public SinaWeiboAuthConfig(String appKey, String appSecret, String redirectURL) {
        this(appKey, appSecret, SINA_DEFAULT_SCOPE, redirectURL);
    }

    public SinaWeiboAuthConfig(String appKey, String appSecret, String scope, String redirectURL) {
        super(appKey, appSecret, scope);
        this.redirectURL = redirectURL;
    }

    @Override
    public AuthChannel getAuthChannel() {
        return AuthChannel.SINAWEIBO;
    }

    public String getRedirectURL() {
        return redirectURL;
    }
}
