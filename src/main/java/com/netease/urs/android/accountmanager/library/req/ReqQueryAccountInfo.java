/*
 * Account info query request whose body holds only the username passed in.
 */
package com.netease.urs.android.accountmanager.library.req;

public class ReqQueryAccountInfo extends BaseJsonRequest {
    private String username;

    public ReqQueryAccountInfo(String username) {
        this.username = username;
    }
}
