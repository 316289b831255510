/*
 * Check row for recent login history, type 4, built from the last login recorded in the account's
 * safe-evaluation items.
 */
package com.netease.urs.android.accountmanager.fragments.main.checkitem;

import android.content.Context;

import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.library.Account;
import com.netease.urs.android.accountmanager.library.LoginHistoryItem;

public class CheckItemLoginHistory extends AccountCheckItem {

    public CheckItemLoginHistory(Context context) {
        super(context, 4);
    }

    @Override
    protected StateResource buildStateResource(Context context, Account reference,
                                               StateResource resource) {
        LoginHistoryItem last = reference.getSafeEvaulateItems().getLastLoginInfo();
        // Both branches use the OK state, so this row never flags an issue. With no last login, a
        // fixed message replaces the formatted product-and-location hint.
        if (last != null) {
            setOkState(resource, String.format(context.getString(R.string.hint_login_history),
                    last.getProductName(), last.getLocation()));
        } else {
            setOkState(resource, "近期无登录历史");
        }
        return resource;
    }

}
