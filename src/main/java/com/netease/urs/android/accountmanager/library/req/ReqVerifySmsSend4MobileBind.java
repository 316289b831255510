/*
 * Verification request for a mobile-bind SMS; the body carries only the mobile number.
 */
package com.netease.urs.android.accountmanager.library.req;

public class ReqVerifySmsSend4MobileBind extends BaseJsonRequest {
    String mobile;

    public ReqVerifySmsSend4MobileBind(String mobile) {
        this.mobile = mobile;
    }
}
