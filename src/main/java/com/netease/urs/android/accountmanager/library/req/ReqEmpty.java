/*
 * Request with no body fields of its own, so only the headers carry data.
 */
package com.netease.urs.android.accountmanager.library.req;

import com.netease.urs.android.accountmanager.library.Account;

public class ReqEmpty extends BaseJsonRequest {
    public ReqEmpty(Account account) {
        super(account);
    }

    /**
     * Falls back to the selected account through the implicit super().
     */
    public ReqEmpty() {
    }
}
