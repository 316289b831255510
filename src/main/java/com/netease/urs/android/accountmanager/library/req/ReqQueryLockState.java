/*
 * Lock-state query whose parameters, result type and endpoint all depend on
 * getAccount().getAccountType(), so getAccount must return a non-null account here.
 */
package com.netease.urs.android.accountmanager.library.req;

import com.netease.urs.android.accountmanager.library.Account;
import com.netease.urs.android.accountmanager.library.AccountManager;
import com.netease.urs.android.accountmanager.library.RespQueryMALockState;

public class ReqQueryLockState extends BaseHttpReqBundle {

    @Override
    public Object getParams() {
        // For type 1, the parameters come from a ReqGetUserInfo built for the selected account,
        // not for getAccount(); every other type sends this object itself.
        Account account = getAccount();
        return account.getAccountType() == 1 ?
                new ReqGetUserInfo(AccountManager.getInstance().getSelectedAccount(), true) : this;

    }

    @Override
    public Object getResultType() {
        Account account = getAccount();
        switch (account.getAccountType()) {
            case 2:
                return RespQueryMALockState.class;
            case 1:
                return Account.class;
            // Types other than 1 and 2 get String here and a null endpoint in getURLAction.
            default:
                return String.class;
        }
    }

    @Override
    public Object getURLAction() {
        Account account = getAccount();
        switch (account.getAccountType()) {
            case 2:
                return "/api/user/yd/getLockRemainingTime";
            case 1:
                return "/api/user/getMailUser1";
            default:
                return null;
        }
    }
}
