/*
 * Check row for the security email, type 6: shows OK when the email is activated, and otherwise a
 * warning that also flags an issue.
 */
package com.netease.urs.android.accountmanager.fragments.main.checkitem;

import android.content.Context;

import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.library.Account;

/**
 * 安全邮箱检测结果行项目
 */
@Deprecated
public class CheckItemSafeEmail extends AccountCheckItem {

    public CheckItemSafeEmail(Context context) {
        super(context, 6);
    }

    @Override
    protected StateResource buildStateResource(Context context, Account reference,
                                               StateResource resource) {
        // Only the activation flag is checked; the address itself is not shown.
        if (reference.isSafeEmailActived()) {
            setOkState(resource, context.getString(R.string.hint_secure_email_set));
        } else {
            setWarnState(resource, context.getString(R.string.hint_secure_email_unset));
        }
        return resource;
    }
}
