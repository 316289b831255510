/*
 * Reuses the fields of ReqVerifySmsCode but always posts to the notLogin submitNewMobileSms
 * endpoint and parses RespCmaVerifyResult, whatever kind of account it holds.
 */
package com.netease.urs.android.accountmanager.library.req;

import com.netease.urs.android.accountmanager.library.Account;
import com.netease.urs.android.accountmanager.library.RespCmaVerifyResult;

public class ReqVerifySmsCode4Cma extends ReqVerifySmsCode {

    public ReqVerifySmsCode4Cma(Account account, String smsCode) {
        super(account, smsCode);
    }

    @Override
    public Object getResultType() {
        return RespCmaVerifyResult.class;
    }

    @Override
    public Object getURLAction() {
        return "/api/user/yd/notLogin/changeMobile/submitNewMobileSms";
    }
}
