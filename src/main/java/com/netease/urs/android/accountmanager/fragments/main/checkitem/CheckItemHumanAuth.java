/*
 * Check row for real-name verification, type 5. Not set (1) and failed (4) show as danger and flag
 * an issue. Verifying (2) and verified (3) show as OK.
 */
package com.netease.urs.android.accountmanager.fragments.main.checkitem;

import android.content.Context;

import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.library.Account;

/**
 * 实名验证检测结果行项目
 */
public class CheckItemHumanAuth extends AccountCheckItem {

    public CheckItemHumanAuth(Context context) {
        super(context, 5);
    }

    @Override
    protected StateResource buildStateResource(Context context, Account reference,
                                               StateResource resource) {
        // Any other state value leaves the default resource unchanged and flags no issue.
        int state = reference.getRealNameVerifyState();
        switch (state) {
            case 1:
            case 4: {
                // One call picks the hint by rereading the state, so codes 1 and 4 share one
                // branch.
                setDangerState(resource, reference.getRealNameVerifyState() == 1 ?
                        context.getResources().getString(R.string.hint_realname_unset) :
                        context.getResources().getString(R.string.hint_realname_verify_fail));
            }
            break;
            case 2:
            case 3: {
                setOkState(resource, reference.getRealNameVerifyState() == 2 ?
                        context.getResources().getString(R.string.hint_realname_verifying) :
                        context.getResources().getString(R.string.hint_realname_verified));
            }
            break;
        }
        return resource;
    }
}
