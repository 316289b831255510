/*
 * Request body binding a secure mobile number to an account, together with an SMS code.
 */
package com.netease.urs.android.accountmanager.library.req;

import com.netease.urs.android.accountmanager.library.Account;

public class ReqSetSecureMobile extends BaseJsonRequest {

    String mobile;
    String smsCode;

    public ReqSetSecureMobile(Account account, String mobile, String smsCode) {
        super(account);
        this.mobile = mobile;
        this.smsCode = smsCode;
    }
}
