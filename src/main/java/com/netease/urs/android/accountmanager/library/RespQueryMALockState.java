/*
 * Response giving the remaining lock time from a lock-state query.
 */
package com.netease.urs.android.accountmanager.library;

public class RespQueryMALockState extends BaseJsonResponse {

    long remainingLockTime;

    public long getRemainingLockTime() {
        return remainingLockTime;
    }

    public void setRemainingLockTime(long remainingLockTime) {
        this.remainingLockTime = remainingLockTime;
    }
}
