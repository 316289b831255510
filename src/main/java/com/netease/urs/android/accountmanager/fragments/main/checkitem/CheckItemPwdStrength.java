/*
 * Check row for password strength, type 3. Values 100, 3 and 2 show OK with their own hints; 1
 * (weak) and -1 (unset) show a warning and flag an issue.
 */
package com.netease.urs.android.accountmanager.fragments.main.checkitem;

import android.content.Context;

import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.library.Account;

/**
 * 密码强度检测结果行项目
 */
public class CheckItemPwdStrength extends AccountCheckItem {

    public CheckItemPwdStrength(Context context) {
        super(context, 3);
    }

    @Override
    protected StateResource buildStateResource(Context context, Account reference,
                                               StateResource resource) {
        // Any value outside these cases returns the default resource and flags no issue.
        switch (reference.getPwdStrength()) {
            case 100: {
                setOkState(resource, context.getString(R.string.hint_pwd_set));
            }
            break;
            case 3: {
                setOkState(resource, context.getString(R.string.hint_pwd_powerful));
            }
            break;
            case 2: {
                setOkState(resource, context.getString(R.string.hint_pwd_soft));
            }
            break;
            case -1:
                /**
                 * 未设置和弱密码是同一个结果的两条提示
                 */
            case 1: {
                // The strength is read again here only to choose between the weak and unset hints.
                setWarnState(resource, reference.getPwdStrength() == 1 ? context.getString(R.string.hint_pwd_weak) : context.getString(R.string.hint_pwd_unset));
            }
            break;
        }
        return resource;
    }
}
