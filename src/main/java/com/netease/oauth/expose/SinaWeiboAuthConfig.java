/*
 * Weibo login settings that add a redirect URL to the shared key, secret and scope. The scope
 * defaults to a comma-joined list of Weibo permissions. The class reports the SINAWEIBO channel
 * and converts to the internal Weibo config with all four values.
 */
package com.netease.oauth.expose;

public class SinaWeiboAuthConfig extends AuthConfig {

    /**
     * Public and not final, so any code can reassign it; nothing in this class reads it.
     */
    public static int SINA_ACTIVITY_REQUEST_CODE = 0x80CD;
    public static final String DEFAULT_REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
    public static final String SINA_DEFAULT_SCOPE = "email," +
            "direct_messages_read," +
            "direct_messages_write," +
            "friendships_groups_read," +
            "friendships_groups_write," +
            "statuses_to_me_read," +
            "follow_app_official_microblog," +
            "invitation_write";

    private String redirectURL;

    public SinaWeiboAuthConfig(String weiboAppId, String weiboAppSecret, String redirectURL) {
        // Only the scope gets a default; redirectURL is still required.
        this(weiboAppId, weiboAppSecret, SINA_DEFAULT_SCOPE, redirectURL);
    }

    public SinaWeiboAuthConfig(String weiboAppId, String weiboAppSecret, String scope, String redirectURL) {
        super(weiboAppId, weiboAppSecret, scope);
        this.redirectURL = redirectURL;
    }

    @Override
    public com.netease.urs.modules.login.auth.AuthConfig convert() {
        return new com.netease.urs.modules.login.auth.sina.SinaWeiboAuthConfig(getAppKey(), getAppSecrect(), getScope(), getRedirectURL());
    }

    @Override
    public AuthChannel getAuthChannel() {
        return AuthChannel.SINAWEIBO;
    }

    public String getRedirectURL() {
        return redirectURL;
    }
}
