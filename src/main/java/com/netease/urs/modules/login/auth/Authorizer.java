package com.netease.urs.modules.login.auth;

import android.app.Activity;
import android.content.Intent;

/**
 * One implementation per channel, created by AuthChannel.createAuthorizer.
 */
public interface Authorizer<T extends AuthConfig> {

    /**
     * 第三方授权请求
     *
     * @param activity Activity
     * @param scope    权限
     */
    void authorize(Activity activity, String... scope);

    /**
     * 取消发起的第三方授权操作
     */
    void cancel();

    /**
     * 清理在授权过程中的资源
     */
    void destroy();

    /**
     * Intent 可能为空
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
