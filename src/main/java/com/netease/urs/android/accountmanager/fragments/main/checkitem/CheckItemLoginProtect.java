/*
 * Check row for login protection, type 1. A positive count of enabled protections shows OK with
 * that count, zero shows a warning, and a negative count leaves the default resource.
 */
package com.netease.urs.android.accountmanager.fragments.main.checkitem;

import android.content.Context;

import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.library.Account;

/**
 * 登录保护行项目
 */
@Deprecated
public class CheckItemLoginProtect extends AccountCheckItem {

    public CheckItemLoginProtect(Context context) {
        super(context, 1);
    }

    @Override
    protected StateResource buildStateResource(Context context, Account reference,
                                               StateResource resource) {
        int opens = reference.getLoginProtectionOpens();
        // A negative count matches neither branch, so the row keeps its IDLE hint and type icon.
        if (opens > 0) {
            setOkState(resource, context.getString(R.string.hint_login_protect_enabled,
                    reference.getLoginProtectionOpens()));
        } else if (opens == 0) {
            setWarnState(resource, context.getString(R.string.hint_login_protect_disable));
        }
        return resource;
    }
}
