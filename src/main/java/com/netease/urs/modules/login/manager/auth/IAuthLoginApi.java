package com.netease.urs.modules.login.manager.auth;

import android.app.Activity;
import android.content.Intent;

import com.netease.urs.err.URSException;
import com.netease.urs.export.URSCallback;
import com.netease.urs.model.OAuthToken;
import com.netease.urs.modules.login.auth.AuthChannel;
import com.netease.urs.modules.login.auth.AuthConfig;

import java.util.List;

/**
 * 第三方登录(包含Oauth-Login接口)
 * 
 */
public interface IAuthLoginApi {

    /**
     * 已废弃
     * 
     * @param authConfigs 平台参数
     * @throws URSException SDK初始化出错误异常 
     */
    @Deprecated
    void setUpAuthConfigs(List<AuthConfig> authConfigs) throws URSException;

    /**
     * 配置最小授权调用间隔，主要防止连续调用授权
     * 
     * @param delay 间隔时间
     */
    void setMinCallInterval(long delay);

    /**
     * QQ授权,并使用授权响应信息自动调用loginByOauth
     * 
     * @param activity
     *            不允许为null
     * @param authCallback
     *            不允许为null
     */
    void loginByQQOauth(Activity activity, URSCallback<OAuthToken> authCallback, String... scopes);

    /**
     * 跳转微信客户端授权,并使用授权响应信息自动调用loginByOauth
     * （open.weixin.qq.com 网站应用申请）
     * 
     * @param activity
     *            不允许为null
     * @param callback
     *            不允许为null
     */
    void loginByWechatOauth(Activity activity, URSCallback<OAuthToken> callback, String... scopes);

    /**
     * 跳转微博客户端授权,并使用授权响应信息自动调用loginByOauth
     * （open.weibo.com 网站应用申请）
     * 
     * @param activity
     *            不允许为null
     * @param authCallback
     *            不允许为null
     */
    void loginByWeiboOauth(Activity activity, URSCallback<OAuthToken> authCallback, String... scopes);

    /**
     * 跳转支付宝客户端授权,并使用授权响应信息自动调用loginByOauth
     *
     * @param activity
     *            不允许为null
     * @param authCallback
     *            不允许为null
     */
    void loginByAliPayOauth(Activity activity, URSCallback<OAuthToken> authCallback, String... scopes);

    /**
     * 调用通知Activity回调onActivityResult，用于各类授权通用
     * @param requestCode   Activity的请求码
     * @param resultCode    Activity的结果码
     * @param data          Activity的Intent
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * 调用通知Activity回调onActivityResult，交给指定授权通道处理
     * @param authChannel   授权通道
     * @param requestCode   Activity的请求码
     * @param resultCode    Activity的结果码
     * @param data          Activity的Intent
     */
    void onActivityResult(AuthChannel authChannel, int requestCode, int resultCode, Intent data);

    /**
     * 第三方授权退出
     */
    void authLogout();

    /**
     * 退出指定第三方的授权
     * @param authChannel Channel
     */
    void authLogout(AuthChannel authChannel);

}
