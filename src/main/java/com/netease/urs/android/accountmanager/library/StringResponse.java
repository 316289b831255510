/*
 * Keeps the raw response text beside the result code. The field is transient, and toString gives
 * output such as "[0]text".
 */
package com.netease.urs.android.accountmanager.library;

public class StringResponse extends BaseJsonResponse {
    public transient String responseStr;

    public void setResponseStr(String responseStr) {
        this.responseStr = responseStr;
    }

    @Override
    public String toString() {
        return "[" + getResultCode() + "]" + getResponseStr();
    }

    public String getResponseStr() {
        return responseStr;
    }
}
