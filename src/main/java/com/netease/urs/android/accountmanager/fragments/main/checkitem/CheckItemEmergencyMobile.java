/*
 * Check row for item type 7: shows an OK hint when an emergency mobile is set, and otherwise a
 * warning that also flags an issue.
 */
package com.netease.urs.android.accountmanager.fragments.main.checkitem;

import android.content.Context;

import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.library.Account;

public class CheckItemEmergencyMobile extends AccountCheckItem {

    public CheckItemEmergencyMobile(Context context) {
        // Type 7 selects the emergency-mobile title and hints in the base constructor.
        super(context, 7);
    }

    @Override
    protected StateResource buildStateResource(Context context, Account reference,
                                               StateResource resource) {
        if (reference.isHasSetEmergentMobile()) {
            setOkState(resource, context.getString(R.string.hint_emergency_mobile_set));
        } else {
            setWarnState(resource, context.getString(R.string.hint_emergency_mobile_unset));
        }
        return resource;
    }
}
