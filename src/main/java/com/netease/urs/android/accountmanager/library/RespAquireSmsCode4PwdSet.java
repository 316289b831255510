/*
 * Response for an SMS code request during password setup, carrying a mobile number.
 */
package com.netease.urs.android.accountmanager.library;

public class RespAquireSmsCode4PwdSet extends BaseJsonResponse {

    /**
     * Set only by the one-argument constructor; the no-argument one leaves it null.
     */
    String mobile;

    public RespAquireSmsCode4PwdSet(String mobile) {
        this.mobile = mobile;
    }

    public String getMobile() {
        return mobile;
    }

    public RespAquireSmsCode4PwdSet() {
    }
}
