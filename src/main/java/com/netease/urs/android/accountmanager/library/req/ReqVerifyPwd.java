/*
 * Request body pairing an account with a password to be checked.
 */
package com.netease.urs.android.accountmanager.library.req;

import com.netease.urs.android.accountmanager.library.Account;

public class ReqVerifyPwd extends BaseJsonRequest {

    String password;

    public ReqVerifyPwd(Account account, String password) {
        super(account);
        this.password = password;
    }
}
