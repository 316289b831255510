/*
 * Asks the server to send an SMS code for the account and parses the reply as RespAquireSmsCode.
 */
package com.netease.urs.android.accountmanager.library.req;

import com.netease.urs.android.accountmanager.library.Account;
import com.netease.urs.android.accountmanager.library.RespAquireSmsCode;

/**
 * 请求短信验证码
 * 请求方式：POST
 */
public class ReqAskSmsCode extends BaseHttpReqBundle {

    public ReqAskSmsCode(Account account) {
        super(account);
    }

    @Override
    public Object getResultType() {
        return RespAquireSmsCode.class;
    }

    @Override
    public Object getURLAction() {
        // Email accounts (type 1) use the user path. Any other type, including -1 for no account,
        // uses the username path.
        return isEmailAccount() ? "/api/sms/sendSmsByUser" : "/api/sms/yd/sendSmsByUsername";
    }
}
