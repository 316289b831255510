/*
 * Body that asks for an SMS code when binding or replacing a mobile, carrying the number and an
 * operation code.
 */
package com.netease.urs.android.accountmanager.library.req;

import com.netease.urs.android.accountmanager.library.Account;

/**
 * 手机号换绑/绑定 获取验证码
 */
public class ReqAquireSmsCode4MobConfig extends BaseJsonRequest{

    public static final String OP_BIND_MOB = "bdsj";
    public static final String OP_REP_MOB = "hbsj";

    String mobile;
    /**
     * operation is expected to be OP_BIND_MOB or OP_REP_MOB, and the constructor does not check
     * it.
     */
    String operation;

    public ReqAquireSmsCode4MobConfig(Account account, String mobile, String operation) {
        super(account);
        this.mobile = mobile;
        this.operation = operation;
    }
}
