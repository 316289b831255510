/*
 * Declares one-click phone login. It covers the phone number prefetch, the authorised login, the
 * operator lookup and a check of whether the prefetch result is still valid.
 */
package com.netease.urs.modules.login.manager.onepass;

import android.content.Context;

import com.netease.urs.err.URSException;
import com.netease.urs.export.URSCallback;
import com.netease.urs.model.URSPhoneAccount;

public interface IOnePassLoginApi {

    /**
     * Marked deprecated, and declared to throw URSException.
     */
    @Deprecated
    void updateBusinessId(String businessId) throws URSException;

    /**
     * 预获取手机号
     */
    void requestPhoneNum(URSCallback<String> usrCallback);

    /**
     * 授权登录
     */
    void loginByOnePass(URSCallback<URSPhoneAccount> usrCallback);

    /**
     * 获取运营商信息
     */
    OperatorType getOperatorType(Context context);

    /**
     * 检测一键登录环境是否可用
     */
    boolean isPreLoginResultValid();

}
