/*
 * Body that asks whether the account may replace or bind a mobile, with the action named by
 * operation.
 */
package com.netease.urs.android.accountmanager.library.req;

import com.netease.urs.android.accountmanager.library.Account;

/**
 * 校验换绑手机
 */
public class ReqCheckPermission extends BaseJsonRequest {

    public static final String OP_REPLACE_MOBILE = "repMob";
    public static final String OP_BIND_MOBILE = "bindMob";

    String operation;

    /**
     * This form uses the account selected in AccountManager, while the other form takes the
     * account explicitly.
     */
    public ReqCheckPermission(String op) {
        super();
        operation = op;
    }

    public ReqCheckPermission(Account account, String operation) {
        super(account);
        this.operation = operation;
    }
}
