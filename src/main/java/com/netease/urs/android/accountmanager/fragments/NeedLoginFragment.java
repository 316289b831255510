/*
 * Base for screens that need a signed-in account: onCreate asks the AccountManager singleton
 * whether anyone is logged in and calls onForbidden if not, and getLoginAccount returns that
 * singleton's current account.
 */
package com.netease.urs.android.accountmanager.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.netease.urs.android.accountmanager.ThemeFragment;
import com.netease.urs.android.accountmanager.library.Account;
import com.netease.urs.android.accountmanager.library.AccountManager;

public abstract class NeedLoginFragment extends ThemeFragment {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!AccountManager.getInstance().isLoggedIn()) {
            onForbidden();
        }
    }

    /**
     * 获取已登录的账号。
     */
    public Account getLoginAccount() {
        return AccountManager.getInstance().getAccount();
    }

}
