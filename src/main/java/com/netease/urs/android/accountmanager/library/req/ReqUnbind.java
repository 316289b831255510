/*
 * Unbind request that names the account by its getSSN value; the account must be non-null because
 * it is read here.
 */
package com.netease.urs.android.accountmanager.library.req;

import com.netease.urs.android.accountmanager.library.Account;

public class ReqUnbind extends BaseJsonRequest {

    String username;

    public ReqUnbind(Account account) {
        super(account);
        this.username = account.getSSN();
    }
}
