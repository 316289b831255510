/*
 * Request body for an SMS code that carries only a username.
 */
package com.netease.urs.android.accountmanager.library.req;

public class ReqAquireSmsCode extends BaseJsonRequest {
    String username;

    public ReqAquireSmsCode(String username) {
        this.username = username;
    }
}
