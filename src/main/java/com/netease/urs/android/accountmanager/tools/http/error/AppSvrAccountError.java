/*
 * Server error subclass for account-state and token failures, with one code constant per state.
 * isAccountStateError checks a code against the list of these states, and AppSvrErrorFactory uses
 * that check to choose this class over AppSvrError.
 */
package com.netease.urs.android.accountmanager.tools.http.error;

import com.netease.am.http.refactor.error.URSHttpException;

import ray.toolkit.pocketx.tool.Toolkits;

/**
 * 用户登录相关异常
 */
public class AppSvrAccountError extends AppSvrError {
    // 查询到的账号状态
    /**
     * 邮箱账号被锁
     */
    public static final int EMAIL_ACCOUNT_LOCKED = 420;
    /**
     * 邮箱账号被锁
     */
    public static final int EMAIL_ACCOUNT_LOCKED_WHILE_LOCKED = 479;
    /**
     * 邮箱账号被冻结
     */
    public static final int EMAIL_ACCOUNT_FROZEN = 483;
    /**
     * 手机账号被冻结
     */
    public static final int MOBILE_ACCOUNT_FROZEN = 457;
    /**
     * 手机账号被锁
     */
    public static final int MOBILE_ACCOUNT_LOCKED = 477;
    /**
     * 手机账号登录时被锁定
     */
    public static final int MOBILE_ACCOUNT_LOCKED_WHILE_LOGIN = 484;
    /**
     * 账号被系统锁定
     */
    public static final int ACCOUNT_SYS_LOCKED = 482;

    /**
     * Token过期
     */
    public static final int TOKEN_INVALD = 403;

    /**
     * Holds all eight code constants declared above, so every one of them counts as an
     * account-state error.
     */
    private static int[] ERROR_STATE_CODES = {TOKEN_INVALD, EMAIL_ACCOUNT_LOCKED, EMAIL_ACCOUNT_LOCKED_WHILE_LOCKED, MOBILE_ACCOUNT_LOCKED, MOBILE_ACCOUNT_LOCKED_WHILE_LOGIN, ACCOUNT_SYS_LOCKED, EMAIL_ACCOUNT_FROZEN, MOBILE_ACCOUNT_FROZEN};
    
    public static boolean isAccountStateError(int code) {
        // For example 457 is in the list and gives true, while 500 is not and gives false.
        return Toolkits.inArray(code, ERROR_STATE_CODES);
    }

    public AppSvrAccountError(int code, String message, String ssn,
            String rawResponse) {
        super(code, message, ssn, rawResponse);
    }

    public AppSvrAccountError(int code, String message, String rawResponse) {
        super(code, message, rawResponse);
    }

    /**
     * Uses an empty message and an empty raw response, and through the three-argument constructor
     * takes the ssn of the current account.
     */
    public AppSvrAccountError(int code) {
        this(code, "", "");
    }

    /**
     * 创建Token过期错误
     */
    public static AppSvrAccountError createTokenError(String ssn, String responseText) {
        // Wraps the response text in an object-style string, so getRawResponse holds it under a
        // text key.
        return new AppSvrAccountError(TOKEN_INVALD, "", ssn, "{text: \""+ responseText +"\"}");
    }
    
    @Override
    public String toString() {
        return URSHttpException.codeToName(getCode(), AppSvrAccountError.class, super.toString());
    }
}
