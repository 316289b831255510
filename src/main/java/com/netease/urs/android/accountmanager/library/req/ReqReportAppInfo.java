/*
 * Request body carrying only the account passed to the base class; it adds no fields of its own.
 */
package com.netease.urs.android.accountmanager.library.req;

import com.netease.urs.android.accountmanager.library.Account;

public class ReqReportAppInfo extends BaseJsonRequest {
    public ReqReportAppInfo(Account account) {
        super(account);
    }
}
