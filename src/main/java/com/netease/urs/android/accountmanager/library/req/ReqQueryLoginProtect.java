/*
 * Queries pending login-push confirmations for several accounts at once. The constructor snapshots
 * the token and type of each type-1 account into accountInfos, which is sent under the key
 * loginInfoList. canQuery lets callers check first whether any account has login protection
 * switched on. The reply is parsed as PushLoginConfirm.
 */
package com.netease.urs.android.accountmanager.library.req;

import com.netease.am.expose.Reserved;
import com.netease.urs.android.accountmanager.library.Account;
import com.netease.urs.android.accountmanager.library.AccountManager;
import com.netease.urs.android.accountmanager.library.push.PushLoginConfirm;

import java.util.ArrayList;
import java.util.List;

import ray.toolkit.pocketx.annotation.JsonKey;

public class ReqQueryLoginProtect extends BaseHttpReqBundle {

    @JsonKey("loginInfoList")
    public List<AccountInfo> accountInfos;

    public ReqQueryLoginProtect() {
        List<Account> list = AccountManager.getInstance().getAccounts();
        if (list != null) {
            accountInfos = new ArrayList<>(list.size());
            for (Account account : list) {
                // Null entries and accounts of other types are left out, so the list may be empty.
                if (account != null && account.getAccountType() == 1) {
                    accountInfos.add(new AccountInfo(account));
                }
            }
        } else {
            // A null account list still leaves accountInfos empty and non-null.
            accountInfos = new ArrayList<>(0);
        }
    }

    public static boolean canQuery() {
        for (Account account : AccountManager.getInstance().getAccounts()) {
            // Filters with isMobileAccount rather than the type check the constructor uses, and
            // returns at the first qualifying account.
            if (!account.isMobileAccount() && account.getLoginProtectionOpens() > 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Object getResultType() {
        return PushLoginConfirm.class;
    }

    @Override
    public Object getURLAction() {
        return "/api/loginp/getUserLoginPushMsg";
    }

    private static class AccountInfo implements Reserved {
        public String token;
        public int type;

        AccountInfo(Account account) {
            this.token = account.getToken();
            this.type = account.getAccountType();
        }
    }
}
