/*
 * Lists the supported third-party login channels, each with a numeric code, and builds the
 * matching Authorizer for a channel.
 */
package com.netease.urs.modules.login.auth;

import android.content.Context;
import android.os.Handler;

import com.netease.urs.err.URSException;
import com.netease.urs.modules.login.auth.ali.AlipayAuthConfig;
import com.netease.urs.modules.login.auth.ali.AlipayAuthorizer;
import com.netease.urs.modules.login.auth.qq.QQAuthConfig;
import com.netease.urs.modules.login.auth.qq.QQAuthorizer;
import com.netease.urs.modules.login.auth.sina.SinaWeiboAuthConfig;
import com.netease.urs.modules.login.auth.sina.SineWBAuthorizer;
import com.netease.urs.modules.login.auth.wx.WXAuthConfig;
import com.netease.urs.modules.login.auth.wx.WXAuthorizer;

public enum AuthChannel {
    UNKNOWN(-1),
    QQ(29),
    SINAWEIBO(3),
    WEIXIN(13),
    ALIPAY(103);

    /**
     * Sent as arg1 of the result Message in AbstractAuthorizer.postResult, which lets the handler
     * tell the channels apart.
     */
    public final int code;

    AuthChannel(int code) {
        this.code = code;
    }

    /**
     * The config is cast to the channel's own type, so passing, say, a QQAuthConfig for WEIXIN
     * throws ClassCastException. UNKNOWN matches no branch and ends in URSException 662001. ALIPAY
     * is the only channel whose authorizer does not take the context.
     */
    public Authorizer<?> createAuthorizer(Context context, AuthConfig config, Handler handler) throws URSException {
        if (isWX()) {
            return new WXAuthorizer(context, (WXAuthConfig) config, handler);
        } else if (isQQ()) {
            return new QQAuthorizer(context, (QQAuthConfig) config, handler);
        } else if (isWB()) {
            return new SineWBAuthorizer(context, (SinaWeiboAuthConfig) config, handler);
        } else if (isAliPay()) {
            return new AlipayAuthorizer((AlipayAuthConfig) config, handler);
        }
        throw URSException.create(662001, "暂不支持该三方授权");
    }

    public boolean isAliPay() {
        return this == ALIPAY;
    }

    public boolean isQQ() {
        return this == QQ;
    }

    public boolean isWB() {
        return this == SINAWEIBO;
    }

    public boolean isWX() {
        return this == WEIXIN;
    }
}
