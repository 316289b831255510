/*
 * Answers a pushed login confirmation for an account, identified by product and uuid.
 */
package com.netease.urs.android.accountmanager.library.req;

import com.netease.urs.android.accountmanager.library.Account;

import ray.toolkit.pocketx.annotation.JsonKey;

public class ReqPushConfirmLogin extends BaseJsonRequest {

    /**
     * Annotated with the JSON key pd instead of its field name.
     */
    @JsonKey("pd")
    String product;
    String uuid;
    boolean cancel;

    public ReqPushConfirmLogin(Account account, String product, String uuid) {
        super(account);
        this.product = product;
        this.uuid = uuid;
    }

    /**
     * cancel starts false; returning this lets the call be chained after the constructor.
     */
    public ReqPushConfirmLogin setCancel(boolean cancel) {
        this.cancel = cancel;
        return this;
    }
}
