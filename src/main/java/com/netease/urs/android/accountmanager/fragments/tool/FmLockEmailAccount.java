/*
 * Lock screen variant reading an Account reply: its locked flag sets the switch and is returned,
 * and any other reply counts as unlocked.
 */
package com.netease.urs.android.accountmanager.fragments.tool;

import com.netease.urs.android.accountmanager.library.Account;

public class FmLockEmailAccount extends FmBaseLockAccount {

    @Override
    protected boolean trackEvent(Object response) {
        if (response instanceof Account) {
            boolean locked = ((Account) response).isLocked();
            lockSwitch.setCheckedImmediately(locked);
            return locked;
        }
        return false;
    }
}
