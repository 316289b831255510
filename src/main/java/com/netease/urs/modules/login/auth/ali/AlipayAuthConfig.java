/*
 * Alipay channel settings. Besides the base app key, secret and scope, it keeps the partner pid,
 * the target id and the client private key, which AlipayAuthorizer passes to getSign when it
 * builds the authorization string.
 */
package com.netease.urs.modules.login.auth.ali;

import com.netease.urs.annotation.SDKExport;
import com.netease.urs.modules.login.auth.AuthChannel;
import com.netease.urs.modules.login.auth.AuthConfig;

/**
 * Description: 第三方授权配置信息<br>
 **/
@SDKExport
public class AlipayAuthConfig extends AuthConfig {

    /**
     * Scope used by the four-argument constructor; the deprecated constructor takes the scope from
     * the caller.
     */
    public static final String DEFAULT_SCOPE = "kuaijie";
    private final String pid;
    private final String alipayPrivateClientKey;
    private final String targetId;

    public AlipayAuthConfig(String appId, String alipayPrivateKey, String pid, String targetId) {
        // The app id fills the base app-key slot, and the secret is an empty string.
        super(appId, "", DEFAULT_SCOPE);
        this.pid = pid;
        this.alipayPrivateClientKey = alipayPrivateKey;
        this.targetId = targetId;
    }

    @Deprecated
    public AlipayAuthConfig(String appKey, String appSecret,
                            String alipayPrivateClientKey,
                            String pid,
                            String targetId,
                            String scope) {
        super(appKey, appSecret, scope);
        this.pid = pid;
        this.alipayPrivateClientKey = alipayPrivateClientKey;
        this.targetId = targetId;
    }

    @SuppressWarnings("unused")
    public String getAlipayPrivateClientKey() {
        return alipayPrivateClientKey;
    }

    /**
     * Returns the app key, which the four-argument constructor set from appId.
     */
    @SuppressWarnings("unused")
    public String getAppId() {
        return getAppKey();
    }

    @Override
    public AuthChannel getAuthChannel() {
        return AuthChannel.ALIPAY;
    }

    public String getPid() {
        return pid;
    }

    public String getTargetId() {
        return targetId;
    }
}
