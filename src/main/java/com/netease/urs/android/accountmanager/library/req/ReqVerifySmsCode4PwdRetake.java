/*
 * Request body carrying an SMS code for an account; the one-argument constructor uses
 * AccountManager.getCurrentAccount().
 */
package com.netease.urs.android.accountmanager.library.req;

import com.netease.urs.android.accountmanager.library.Account;
import com.netease.urs.android.accountmanager.library.AccountManager;

public class ReqVerifySmsCode4PwdRetake extends BaseJsonRequest {

    String smsCode;

    public ReqVerifySmsCode4PwdRetake(String smsCode) {
        this(AccountManager.getCurrentAccount(), smsCode);
    }

    public ReqVerifySmsCode4PwdRetake(Account account, String smsCode) {
        super(account);
        this.smsCode = smsCode;
    }
}
