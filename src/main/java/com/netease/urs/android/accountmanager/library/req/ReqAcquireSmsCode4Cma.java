/*
 * Posts a new mobile number to get an SMS code for a mobile change, and parses the reply as
 * RespSuccess.
 */
package com.netease.urs.android.accountmanager.library.req;

import com.netease.urs.android.accountmanager.library.Account;
import com.netease.urs.android.accountmanager.library.RespSuccess;

/**
 * 换移动手机号，获取验证码
 * 请求方式：POST
 * 请求地址：/api/user/yd/notLogin/changeMobile/sendNewMobileSms
 */
public class ReqAcquireSmsCode4Cma extends BaseHttpReqBundle {

    /**
     * 新手机号
     */
    String newMobile;

    /**
     * The given account supplies the headers and the account type, and newMobile is the only body
     * field of its own.
     */
    public ReqAcquireSmsCode4Cma(Account account, String newMobile) {
        super(account);
        this.newMobile = newMobile;
    }

    @Override
    public Object getResultType() {
        return RespSuccess.class;
    }

    @Override
    public Object getURLAction() {
        return "/api/user/yd/notLogin/changeMobile/sendNewMobileSms";
    }
}
