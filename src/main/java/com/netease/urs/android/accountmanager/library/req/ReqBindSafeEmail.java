/*
 * Body carrying the safe email to bind. The headers use the selected account.
 */
package com.netease.urs.android.accountmanager.library.req;

/**
 * 绑定，重新绑定安全邮箱。
 */
public class ReqBindSafeEmail extends BaseJsonRequest {

    private String email;

    public ReqBindSafeEmail(String email) {
        this.email = email;
    }
}
