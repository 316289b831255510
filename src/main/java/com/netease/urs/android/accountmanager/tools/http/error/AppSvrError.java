/*
 * Server HTTP error that also keeps the account ssn it concerns and the raw response text, both
 * fixed at construction.
 */
package com.netease.urs.android.accountmanager.tools.http.error;

import com.netease.am.expose.URSException;
import com.netease.am.http.refactor.error.HttpServerError;
import com.netease.urs.android.accountmanager.library.AccountManager;

/**
 * 服务器返回的相关错误
 */
public class AppSvrError extends HttpServerError {
    private String ssn;
    private String rawResponse;

    public AppSvrError(int code, String message, String rawResponse) {
        // With no current account the ssn becomes an empty string rather than null.
        this(code, message, AccountManager.getCurrentAccount() == null ? "" : AccountManager.getCurrentAccount().getSSN(),
                rawResponse);
    }

    public static String compatGetRawResponse(URSException throwable) {
        // Lets callers get response text from any URSException: an AppSvrError gives its raw
        // response, anything else its message.
        if (throwable instanceof AppSvrError) {
            return ((AppSvrError)throwable).getRawResponse();
        }

        return throwable.getMessage();
    }

    public String getAccountSSN() {
        return ssn;
    }

    public String getRawResponse() {
        return rawResponse;
    }

    public AppSvrError(int code, String message, String ssn, String rawResponse) {
        super(code, message);
        this.ssn = ssn;
        this.rawResponse = rawResponse;
    }

}
