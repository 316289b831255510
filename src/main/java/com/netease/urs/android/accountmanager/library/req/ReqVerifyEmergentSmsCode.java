/*
 * Checks an SMS code for the emergency mobile through the notLogin changeMobile endpoint, tied to
 * the given account and expecting RespSuccess.
 */
package com.netease.urs.android.accountmanager.library.req;

import com.netease.urs.android.accountmanager.library.Account;
import com.netease.urs.android.accountmanager.library.RespSuccess;

public class ReqVerifyEmergentSmsCode extends BaseHttpReqBundle {

    private String smsCode;

    public ReqVerifyEmergentSmsCode(Account account, String smsCode) {
        super(account);
        this.smsCode = smsCode;
    }

    @Override
    public Object getResultType() {
        return RespSuccess.class;
    }

    @Override
    public Object getURLAction() {
        return "/api/user/yd/notLogin/changeMobile/verifyEmergentMobileSms";
    }
}
