/*
 * Posts to the user info path and parses the reply straight into an Account. @Keep keeps the class
 * from being removed by code shrinking.
 */
package com.netease.urs.android.accountmanager.library.req;

import android.support.annotation.Keep;

import com.netease.urs.android.accountmanager.library.Account;

/**
 * 请求当前用户信息。
 */
@Keep
public class ReqGetUserInfoBundle extends BaseHttpReqBundle {

    private int needSafetyDetectionInfo;

    public ReqGetUserInfoBundle(Account account) {
        this(account, false);
    }

    public ReqGetUserInfoBundle(Account account, boolean needSafetyDetectionInfo) {
        super(account);
        // Sent as 1 when safety detection info is wanted, otherwise as 2.
        this.needSafetyDetectionInfo = needSafetyDetectionInfo ? 1 : 2;
    }

    @Override
    public Object getResultType() {
        return Account.class;
    }

    @Override
    public Object getURLAction() {
        // Email accounts use the mail user path, and every other type uses the mobile one.
        return isEmailAccount() ? "/api/user/getMailUser1" : "/api/user/getMobUser1";
    }
}
