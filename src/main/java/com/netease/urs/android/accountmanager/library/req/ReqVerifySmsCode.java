/*
 * Verifies an SMS code for an account and expects RespVerifySmsCode.
 */
package com.netease.urs.android.accountmanager.library.req;

import com.netease.urs.android.accountmanager.library.Account;
import com.netease.urs.android.accountmanager.library.AccountManager;
import com.netease.urs.android.accountmanager.library.RespVerifySmsCode;

public class ReqVerifySmsCode extends BaseHttpReqBundle {

    String smsCode;

    public ReqVerifySmsCode(String smsCode) {
        // Falls back to AccountManager.getCurrentAccount() when no account is given.
        this(AccountManager.getCurrentAccount(), smsCode);
    }

    public ReqVerifySmsCode(Account account, String smsCode) {
        super(account);
        this.smsCode = smsCode;
    }

    @Override
    public Object getResultType() {
        return RespVerifySmsCode.class;
    }

    @Override
    public Object getURLAction() {
        // Email accounts use mibao vfSms; all other accounts use the yd verifySmsByUsername
        // endpoint.
        return isEmailAccount() ? "/api/mibao/vfSms" : "/api/mibao/yd/verifySmsByUsername";
    }
}
