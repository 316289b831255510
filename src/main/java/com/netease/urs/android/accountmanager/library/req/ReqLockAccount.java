/*
 * Locks or unlocks an account, encoding the choice differently depending on the account type.
 */
package com.netease.urs.android.accountmanager.library.req;

import android.support.annotation.Nullable;

import com.netease.urs.android.accountmanager.library.Account;
import com.netease.urs.android.accountmanager.library.AccountManager;
import com.netease.urs.android.accountmanager.library.RespLockAccount;

/**
 * 锁定，解锁账号
 */
public class ReqLockAccount extends BaseHttpReqBundle {

    /**
     * Set and read only for type-2 accounts, where it picks the endpoint. It is marked transient,
     * so Java serialization leaves it out.
     */
    transient boolean doLock;
    Integer type;

    public ReqLockAccount(boolean doLock) {
        this(AccountManager.getCurrentAccount(), doLock);
    }

    public ReqLockAccount(@Nullable Account account, boolean doLock) {
        super(account);
        // Type 2 keeps the flag for the URL choice and leaves type null. Any other type, including
        // -1 for no account, sends type 1 to lock or 0 to unlock. For example, a type-1 account
        // that locks posts type=1 to /api/user/lockAccount.
        if (getAccountType() == 2) {
            this.doLock = doLock;
        } else {
            this.type = doLock ? 1 : 0;
        }
    }

    @Override
    public Object getResultType() {
        return RespLockAccount.class;
    }

    @Override
    public Object getURLAction() {
        // Only type 2 splits lock and unlock into two paths. Other types share one path and rely
        // on the type field.
        if (getAccountType() == 2) {
            return doLock ? "/api/user/yd/lockAccount" : "/api/user/yd/unlockAccount";
        }else{
            return "/api/user/lockAccount";
        }
    }
}
