/*
 * Alipay login settings: the shared app id and scope plus a pid, a private client key and a target
 * id, which convert() passes in that order, with the secret, to the internal Alipay config. The
 * four-argument constructor sets the secret to an empty string and the scope to DEFAULT_SCOPE. The
 * deprecated forms take a secret and optionally a scope. getAppId returns the same value as
 * getAppKey.
 */
package com.netease.oauth.expose;

public class AlipayAuthConfig extends AuthConfig {
    public static final String DEFAULT_SCOPE = "kuaijie";
    private String pid;
    private final String alipayPrivateClientKey;
    private String targetId;

    public AlipayAuthConfig(String alipayAppId, String alipayPrivateClientKey, String pid, String targetId) {
        super(alipayAppId,"", DEFAULT_SCOPE );
        this.pid = pid;
        this.alipayPrivateClientKey = alipayPrivateClientKey;
        this.targetId = targetId;
    }

    @Deprecated
    public AlipayAuthConfig(String alipayAppId, String appSecrect, String alipayPrivateClientKey, String pid, String targetId) {
        // Fills in DEFAULT_SCOPE and delegates to the six-argument form.
        this(alipayAppId , appSecrect,alipayPrivateClientKey,pid ,targetId,DEFAULT_SCOPE );
    }

    @Deprecated
    public AlipayAuthConfig(String alipayAppId, String appSecrect, String alipayPrivateClientKey, String pid, String targetId, String scope) {
        super(alipayAppId, appSecrect, scope);
        this.pid = pid;
        this.alipayPrivateClientKey = alipayPrivateClientKey;
        this.targetId = targetId;
    }

    @Override
    public com.netease.urs.modules.login.auth.AuthConfig convert() {
        return new com.netease.urs.modules.login.auth.ali.AlipayAuthConfig(getAppKey(), getAppSecrect(), alipayPrivateClientKey, pid ,targetId, getScope());
    }

    public String getAlipayPrivateClientKey() {
        return alipayPrivateClientKey;
    }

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
