/*
 * Token check request built from an account; type copies the account type and stays 0 when the
 * account is null.
 */
package com.netease.urs.android.accountmanager.library.req;

import com.netease.urs.android.accountmanager.library.Account;

public class ReqCheckToken extends BaseJsonRequest {
    int type;
    public ReqCheckToken(Account user) {
        super(user);
        if (user != null) {
            this.type = user.getAccountType();
        }
    }
}
