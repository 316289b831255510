/*
 * Base class for third-party authorizers. It stores the channel config and an optional Handler,
 * supplies no-op cancel, onActivityResult and destroy, and leaves authorize to subclasses, which
 * report their outcomes through postResult.
 */
package com.netease.urs.modules.login.auth;

import android.content.Intent;
import android.os.Handler;

public abstract class AbstractAuthorizer<T extends AuthConfig> implements Authorizer<T> {
    private final T config;
    private final Handler handler;

    public AbstractAuthorizer(T config, Handler handler) {
        this.config = config;
        this.handler = handler;
    }

    /**
     * Sends a Message with what 255, arg1 set to the channel code from the config (for example 103
     * for ALIPAY), arg2 0 and the AuthResult as obj. It reads the config without a null check, so
     * setting a handler requires a non-null config.
     */
    public void postResult(AuthResult result) {
        //handler 可以为空
        if (handler != null) {
            handler.obtainMessage(
                    255,
                    getConfig().getAuthChannel().code,
                    0,
                    result
            ).sendToTarget();
        }
    }

    @Override
    public void cancel() {
        //empty impl
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //empty impl
    }

    /**
     * Like getAppSecret and getScope, this returns null instead of failing when no config was
     * given.
     */
    protected String getAppKey() {
        return config == null ? null : config.getAppKey();
    }

    protected String getAppSecret() {
        return config == null ? null : config.getAppSecret();
    }

    public T getConfig() {
        return config;
    }

    protected String getScope() {
        return config == null ? null : config.getScope();
    }

    @Override
    public void destroy() {
        //empty impl
    }
}
