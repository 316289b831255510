/*
 * Base for third-party login settings. It holds an app key, secret and scope, which setters keep
 * mutable. Each subclass names its channel and builds the internal login config through convert().
 * The nested AuthChannel enum gives every channel a numeric code and maps codes back to constants.
 */
package com.netease.oauth.expose;

import com.netease.loginapi.minify.NoProguard;

import java.lang.reflect.Field;

@NoProguard
public abstract class AuthConfig {
    /**
     * AppKey
     */
    private String appKey;
    /**
     * AppSecret
     */
    private String appSecrect;
    /**
     * 权限范围
     */
    private String scope;


    public AuthConfig(String appKey, String appSecrect, String scope) {
        this.appKey = appKey;
        this.appSecrect = appSecrect;
        this.scope = scope;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppSecrect() {
        return appSecrect;
    }

    public String getScope() {
        return scope;
    }


    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setAppSecrect(String appSecrect) {
        this.appSecrect = appSecrect;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public abstract com.netease.urs.modules.login.auth.AuthConfig convert();


    public abstract AuthChannel getAuthChannel();

    /**
     * 第三方登录平台
     */
    @NoProguard
    public enum AuthChannel {

        UNKNOWN(-1),//未知渠道
        WEIXIN(13),
        QQ(1),
        QQ_UNIONID(29),
        SINAWEIBO(3),
        ALIPAY(0),
        ALIPAY_V2(103);


        public int code;

        AuthChannel(int code) {
            this.code = code;
        }


        /**
         * Walks the enum's declared fields by reflection and returns the first constant whose code
         * equals the argument. For example, from(13) gives WEIXIN, while an unmatched code such as
         * 42, or any reflection error, gives UNKNOWN.
         */
        public static AuthChannel from(int code) {
            try {
                Field[] fields = AuthChannel.class.getDeclaredFields();
                for (Field field : fields) {
                    // Keeps only fields typed AuthChannel, which skips the int code field and the
                    // array of values.
                    if (AuthChannel.class.isAssignableFrom((Class<?>) field.getType())) {
                        AuthChannel channel = (AuthChannel) field.get(null);
                        if (channel.code == code) {
                            return channel;
                        }
                    }
                }
            } catch (Exception e) {
                // NOOP
            }
            return UNKNOWN;
        }
    }
}
