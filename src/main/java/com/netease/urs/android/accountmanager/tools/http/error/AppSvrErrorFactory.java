/*
 * Builds the server error for a code and raw response, picking AppSvrAccountError for
 * account-state codes and AppSvrError for the rest, with the message taken from the response.
 */
package com.netease.urs.android.accountmanager.tools.http.error;

import com.netease.am.http.refactor.error.HttpServerError;

import org.json.JSONObject;

public class AppSvrErrorFactory {
    public static HttpServerError createError(int code, String ssn, String rawResponse) {

        String msg = extractMessage(rawResponse);
        HttpServerError error;
        if (AppSvrAccountError.isAccountStateError(code)) {
            error = new AppSvrAccountError(code, msg, ssn, rawResponse);
        } else {
            error = new AppSvrError(code, msg, ssn, rawResponse);
        }

        return error;
    }

    public static String extractMessage(String rawResponse) {
        try {
            JSONObject obj = new JSONObject(rawResponse);
            // optString gives an empty string when the key is missing; text that is not JSON is
            // returned whole, so "busy" stays "busy".
            return obj.optString("message");
        } catch (Exception e) {
            return rawResponse;
        }
    }
}
