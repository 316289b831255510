/*
 * Check row for the security phone, type 2: a bound phone shows OK with the account's display
 * mobile, and an unbound one shows danger and flags an issue.
 */
package com.netease.urs.android.accountmanager.fragments.main.checkitem;

import android.content.Context;

import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.library.Account;

/**
 * 安全手机检测结果行项目
 */
public class CheckItemSafeMobile extends AccountCheckItem {

    public CheckItemSafeMobile(Context context) {
        super(context, 2);
    }

    @Override
    protected StateResource buildStateResource(Context context, Account reference,
                                               StateResource resource) {
        if (reference.isSafeMobileBinded()) {
            // The format string receives the display mobile as its only argument.
            setOkState(resource, context.getString(R.string.format_secure_phone, reference.getDisplayMobile()));
        } else {
            setDangerState(resource, context.getString(R.string.hint_secure_phone_unset));
        }
        return resource;
    }
}
