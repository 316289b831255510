/*
 * SMS send check request that only passes the current account to the shared JSON base.
 */
package com.netease.urs.android.accountmanager.library.req;

import com.netease.urs.android.accountmanager.library.Account;

public class ReqSmsSendCheck extends BaseJsonRequest {
    public ReqSmsSendCheck(Account currentAccount) {
        super(currentAccount);
    }
}
