/*
 * Posts the product name with the account's headers. The email check picks one of two endpoints,
 * and the reply parses as RespSuccess.
 */
package com.netease.urs.android.accountmanager.library.req;

import com.netease.urs.android.accountmanager.library.Account;
import com.netease.urs.android.accountmanager.library.AccountManager;
import com.netease.urs.android.accountmanager.library.RespSuccess;

/**
 * 踢出其他设备上的登录
 */
public class ReqKickoff extends BaseHttpReqBundle {

    String product;

    public ReqKickoff(Account account, String product) {
        super(account);
        this.product = product;
    }

    public ReqKickoff(String product) {
        // Without an account argument, it uses AccountManager's current account.
        this(AccountManager.getCurrentAccount(), product);
    }

    @Override
    public Object getResultType() {
        return RespSuccess.class;
    }

    @Override
    public Object getURLAction() {
        return isEmailAccount() ? "/api/loginManagement/kickOffEmailUser" : "/api/loginManagement/kickOffMobileUser";
    }
}
