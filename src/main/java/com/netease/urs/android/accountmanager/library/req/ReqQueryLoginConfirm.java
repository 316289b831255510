/*
 * Builds a login confirmation query from the accounts AccountManager holds when the request is
 * constructed. It sends the token and type of each non-null account of type 1 under the JSON key
 * loginInfoList.
 */
package com.netease.urs.android.accountmanager.library.req;

import com.netease.am.expose.Reserved;
import com.netease.urs.android.accountmanager.library.Account;
import com.netease.urs.android.accountmanager.library.AccountManager;

import java.util.ArrayList;
import java.util.List;

import ray.toolkit.pocketx.annotation.JsonKey;

public class ReqQueryLoginConfirm extends BaseJsonRequest {
    @JsonKey("loginInfoList")
    public List<AccountInfo> accountInfos;
    public ReqQueryLoginConfirm() {
        final List<Account> users = AccountManager.getInstance().getAccounts();
        // A null account list counts as size zero, which gives an empty loginInfoList.
        final int sz = users == null ? 0 : users.size();
        accountInfos = new ArrayList<>(sz);
        if (sz != 0) {
            for (Account o : users) {
                if (o == null) {
                    continue;
                }
                // Accounts of other types and null entries are skipped, so the list can end up
                // shorter than sz.
                if (o.getAccountType() == 1) {
                    accountInfos.add(new AccountInfo(o));
                }
            }
        }
    }

    static class AccountInfo implements Reserved {
        public String token;
        public int type;
        AccountInfo(Account u) {
            this.token = u.getToken();
            this.type = u.getAccountType();
        }
    }
}
