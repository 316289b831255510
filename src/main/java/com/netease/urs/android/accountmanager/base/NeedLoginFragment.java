/*
 * Base for pages that need a signed-in user: when no one is logged in, creation closes the page
 * with a forbidden toast, and getAccount reads the manager's current selection.
 */
package com.netease.urs.android.accountmanager.base;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.netease.urs.android.accountmanager.library.Account;
import com.netease.urs.android.accountmanager.library.AccountManager;

public abstract class NeedLoginFragment extends ThemeFragment {

    public Account getAccount() {
        return AccountManager.getInstance().getSelectedAccount();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!AccountManager.getInstance().isLoggedIn()) {
            showForbiddenError();
        }
    }
}
