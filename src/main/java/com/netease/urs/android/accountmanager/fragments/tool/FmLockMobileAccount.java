/*
 * Lock screen variant reading a mobile-account lock reply: a positive remaining lock time means
 * locked and is shown as a countdown, and any other reply counts as unlocked.
 */
package com.netease.urs.android.accountmanager.fragments.tool;

import com.netease.urs.android.accountmanager.library.RespQueryMALockState;

public class FmLockMobileAccount extends FmBaseLockAccount {

    @Override
    protected boolean trackEvent(Object response) {
        if (response instanceof RespQueryMALockState) {
            boolean locked = ((RespQueryMALockState) response).getRemainingLockTime() > 0;
            if (locked) showRemainTime(((RespQueryMALockState) response).getRemainingLockTime());
            return locked;
        }
        return false;
    }


}
