/*
 * SDK login request, built from an Android Context, that carries a mobile number and an SMS code.
 */
package com.netease.urs.android.accountmanager.library.req;

import android.content.Context;

public class ReqVerifySdkSmsCode extends BaseSdkReqForLogin {

    private String mobile;
    private String smscode;

    public ReqVerifySdkSmsCode(Context context, String mobile, String smscode) {
        super(context);
        this.mobile = mobile;
        this.smscode = smscode;
    }
}
