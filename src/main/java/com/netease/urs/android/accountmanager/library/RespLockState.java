/*
 * Response telling whether something is locked.
 */
package com.netease.urs.android.accountmanager.library;

public class RespLockState extends BaseJsonResponse {

    boolean locked;

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isLocked() {
        return locked;
    }

}
