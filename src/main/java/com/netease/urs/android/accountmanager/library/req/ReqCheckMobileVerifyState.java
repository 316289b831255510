/*
 * Submits the original mobile number and its SMS code during a mobile change, and parses the reply
 * as RespSafeVerify.
 */
package com.netease.urs.android.accountmanager.library.req;

import com.netease.urs.android.accountmanager.library.Account;
import com.netease.urs.android.accountmanager.library.RespSafeVerify;

import ray.toolkit.pocketx.annotation.JsonKey;

/**
 * 移动手机号校验，校验原手机号
 * 请求方式：POST
 * 请求地址：/api/user/yd/notLogin/changeMobile/submitOriginalMobile
 */
public class ReqCheckMobileVerifyState extends BaseHttpReqBundle {
    /**
     * 短信验证码
     */
    private String verifyCode;
    /**
     * 原手机号码
     */
    @JsonKey("originalMobile")
    private String mobile;

    public ReqCheckMobileVerifyState(Account account, String mobile, String code) {
        super(account);
        this.mobile = mobile;
        this.verifyCode = code;
    }

    @Override
    public Object getResultType() {
        return RespSafeVerify.class;
    }

    @Override
    public Object getURLAction() {
        return "/api/user/yd/notLogin/changeMobile/submitOriginalMobile";
    }
}
