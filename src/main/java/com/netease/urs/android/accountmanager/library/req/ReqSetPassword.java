/*
 * Request body pairing an account with the new password to set for it.
 */
package com.netease.urs.android.accountmanager.library.req;

import com.netease.urs.android.accountmanager.library.Account;

public class ReqSetPassword extends BaseJsonRequest {

    String newPassword;

    public ReqSetPassword(Account account, String newPassword) {
        super(account);
        this.newPassword = newPassword;
    }
}
