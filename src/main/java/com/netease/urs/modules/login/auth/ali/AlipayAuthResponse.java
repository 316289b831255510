/*
 * Parses the map returned by the Alipay AuthTask into a status code, a memo and a token.
 */
package com.netease.urs.modules.login.auth.ali;

import android.text.TextUtils;

import com.netease.urs.utils.CommonUtil;

import java.util.Map;

class AlipayAuthResponse {

    private AlipayAccessToken token;
    private String memo;
    private int statusCode;

    public AlipayAuthResponse(Map<String, String> result) {
        // With a null map every field keeps its default: status 0, so isSuccess returns false.
        if (result != null) {
            // Passes -1 as the default for a missing or unparsable resultStatus.
            statusCode = CommonUtil.parseIntOrDefault(result.get("resultStatus"), -1);
            memo = result.get("memo");

            String authResult = result.get("result");
            if (!TextUtils.isEmpty(authResult)) {
                //去掉双引号后再解析
                authResult = authResult.replace("\"", "");
                // The token stays null when result is null or empty.
                token = CommonUtil.queryToObject(authResult, AlipayAccessToken.class);
            }
        }
    }

    public AlipayAccessToken getToken() {
        return token;
    }

    public String getMemo() {
        return memo;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public boolean isSuccess() {
        return getStatusCode() == 9000;
    }
}
