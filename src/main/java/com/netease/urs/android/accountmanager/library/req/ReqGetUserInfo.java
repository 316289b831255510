/*
 * Body that asks for user info, with a flag for safety detection data.
 */
package com.netease.urs.android.accountmanager.library.req;

import com.netease.urs.android.accountmanager.library.Account;

public class ReqGetUserInfo extends BaseJsonRequest {

    private int needSafetyDetectionInfo;

    public ReqGetUserInfo(Account account) {
        this(account, false);
    }

    public ReqGetUserInfo(Account account, boolean needSafetyDetectionInfo) {
        super(account);
        // The flag is sent as 1 for true and 2 for false, never as 0.
        this.needSafetyDetectionInfo = needSafetyDetectionInfo ? 1 : 2;
    }
}
