/*
 * Verifies a one-time code for an account; the code field is annotated with the JSON key otpPass.
 */
package com.netease.urs.android.accountmanager.library.req;

import com.netease.urs.android.accountmanager.library.Account;

import ray.toolkit.pocketx.annotation.JsonKey;

public class ReqVerifyEkey extends BaseJsonRequest {

    @JsonKey("otpPass")
    private String code;

    public ReqVerifyEkey(Account account, String code) {
        super(account);
        this.code = code;
    }
}
