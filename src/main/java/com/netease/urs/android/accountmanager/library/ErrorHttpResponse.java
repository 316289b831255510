/*
 * Exposes the base result code and message through error-named accessors.
 */
package com.netease.urs.android.accountmanager.library;

/**
 * 错误HTTP响应
 */
public class ErrorHttpResponse extends BaseJsonResponse {
    public int getErrorCode() {
        return getResultCode();
    }

    public String getErrorMessage() {
        return getMessage();
    }

}
