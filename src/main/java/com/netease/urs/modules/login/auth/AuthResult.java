/*
 * Holds one third-party authorization outcome, built by success or failure, and converts it into
 * an AuthAccessToken.
 */
package com.netease.urs.modules.login.auth;

import android.text.TextUtils;

import com.netease.urs.err.URSException;

public class AuthResult {

    // 1: 授权成功, 16: 授权失败
    public int resultCode = 1;
    public int errorCode;
    public String accessToken;
    public Object data;

    private AuthResult(int resultCode, int errorCode, String accessToken, Object data) {
        this.resultCode = resultCode;
        this.errorCode = errorCode;
        this.accessToken = accessToken;
        this.data = data;
    }

    public AuthResult(String accessToken, Object data) {
        this(1, 0, accessToken, data);
    }

    /**
     * Keeps the exception in data and its code in errorCode, so e must not be null.
     */
    public static AuthResult failure(URSException e) {
        return new AuthResult(16, e.code, null, e);
    }

    public static AuthResult success(String accessToken, Object data) {
        return new AuthResult(1, 0, accessToken, data);
    }

    /**
     * Success needs result code 1 and a non-empty token, and failure needs code 16 with a
     * URSException in data. Anything else falls through to a new URSException 660001; for example,
     * success("", x) produces a message listing resultCode 1, the empty token and the data.
     */
    public AuthAccessToken toAccessToken() {
        if (resultCode == 1 && !TextUtils.isEmpty(accessToken)) {
            return new AuthAccessToken()
                    .setAccessToken(accessToken)
                    .setData(data);
        } else if (resultCode == 16 && data instanceof URSException) {
            return new AuthAccessToken().setError((URSException) data);
        } else {
            return new AuthAccessToken().setError(URSException.create(
                    660001,
                    "三方授权失败，resultCode = " + resultCode + " ; accessToken = " + accessToken + " ；result = " + data
            ));
        }
    }
}
