/*
 * Adds the SMS-verification settings on top of the secure-verify base. onCreate loads the verify
 * mode (from the parent's arguments in mixed mode) and, only in MODE_USERNAME, a username. The
 * account, app key and mobile fields are left for subclasses to fill.
 */
package com.netease.urs.android.accountmanager.fragments.account.verify;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;

/**
 * 描述:所有短信校验相关的界面的基类
 */
public abstract class FmBaseSmsVerify extends BaseSecureVerifyFragment {

    /**
     * MODE_PLAIN is also the value used when the argument key is missing.
     */
    protected int smsVerifyMode = MODE_PLAIN;
    //仅在MODE_USERNAME模式下使用
    private String username;
    //校验账号
    protected String verifyAccount;
    //短信服务appkey
    protected String verifyAppKey;
    //手机号
    protected String mobileNumber;

    public static final int MODE_PLAIN = 1;
    public static final int MODE_USERNAME = 2;
    public static final int MODE_SEND_SMS = 3;
    public static final int MODE_MOBILE = 4;
    public static final int MODE_NEW_MOBILE = 5;
    public static final int MODE_CHANGE_MOBILE = 6;

    protected void loadSmsVerifyMode() {
        smsVerifyMode = (isInMixedMode()? getParentFragment().getArguments(): getArguments()).getInt("_IK_SMS_CODE_VERIFY_MODE", MODE_PLAIN);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadSmsVerifyMode();
        if(smsVerifyMode == MODE_USERNAME) {
            // An explicit "_IK_USERNAME" wins; otherwise the resolved account's SSN is used, or ""
            // when there is no account. The default is evaluated eagerly, so getAccount runs and
            // caches the account even when the key is present.
            username = getArguments().getString("_IK_USERNAME", getAccount() == null? "" :  getAccount().getSSN());
        }
    }

    public String getUsername() {
        return username;
    }

    @Override
    public String getDisplayName(Context context) {
        return "手机验证";
    }
}
