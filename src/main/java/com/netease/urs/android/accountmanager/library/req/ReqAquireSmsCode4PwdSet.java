/*
 * Body carrying a username for an SMS code request.
 */
package com.netease.urs.android.accountmanager.library.req;

import com.netease.urs.android.accountmanager.library.Account;
import com.netease.urs.android.accountmanager.library.AccountManager;

/**
 * 根据账号明文获取绑定的手机号的验证码
 */
public class ReqAquireSmsCode4PwdSet extends BaseJsonRequest{

    String username;

    public ReqAquireSmsCode4PwdSet(String username) {
        // The username comes from the caller while the headers use the selected account, so the
        // two can differ.
        super(AccountManager.getInstance().getSelectedAccount());
        this.username = username;
    }

    public ReqAquireSmsCode4PwdSet(Account account) {
        super(account);
        // The username is taken from the account's SSN, so the account must not be null.
        this.username = account.getSSN();
    }
}
