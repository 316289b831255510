/*
 * Request body that carries a single account string on the shared JSON base.
 */
package com.netease.urs.android.accountmanager.library.req;

public class ReqPushSigature extends BaseJsonRequest {
    private String account;

    public ReqPushSigature(String account) {
        this.account = account;
    }
}
