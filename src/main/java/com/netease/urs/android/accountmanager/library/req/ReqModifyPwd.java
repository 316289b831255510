/*
 * Password-change request carrying the new password for the given account. getURLAction sends
 * accounts of type 2 to the yd setPass endpoint and all others to chgPwd, and RespSuccess is the
 * result type in both cases.
 */
package com.netease.urs.android.accountmanager.library.req;

import com.netease.urs.android.accountmanager.library.Account;
import com.netease.urs.android.accountmanager.library.RespSuccess;

public class ReqModifyPwd extends BaseHttpReqBundle {

    String newPassword;

    public ReqModifyPwd(Account account, String newPassword) {
        super(account);
        this.newPassword = newPassword;
    }

    @Override
    public Object getResultType() {
        return RespSuccess.class;
    }

    @Override
    public Object getURLAction() {
        if (getAccountType() == 2) {
            return "/api/user/yd/setPass";
        }
        return "/api/user/chgPwd";
    }
}
