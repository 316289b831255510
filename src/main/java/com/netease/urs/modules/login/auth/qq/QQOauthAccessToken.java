/*
 * Holds the fields of a QQ login result, parsed from the JSONObject that the Tencent SDK delivers,
 * with the token lifetime turned into an absolute expiry time.
 */
package com.netease.urs.modules.login.auth.qq;

import android.text.TextUtils;

import org.json.JSONObject;

public class QQOauthAccessToken
{
    public String ret;

    public String openId;

    public String accessToken;

    public String payToken;

    /**
     * Expiry as epoch milliseconds, not the lifetime in seconds that the JSON carries.
     */
    public long expiresAt;

    public String pf;

    public String pfKey;

    public String msg;

    public String loginCost;

    public String queryAuthorityCost;

    public String authorityCost;

    public static QQOauthAccessToken fromJson(Object result)
    {

        // Anything other than a JSONObject, null included, gives null; optString returns an empty
        // string for missing keys, so string fields are never null after parsing.
        if (result instanceof JSONObject)
        {
            QQOauthAccessToken token = new QQOauthAccessToken();
            token.ret = ((JSONObject) result).optString("ret");
            token.openId = ((JSONObject) result).optString("openid");
            token.accessToken = ((JSONObject) result).optString("access_token");
            token.payToken = ((JSONObject) result).optString("pay_token");
            // A missing expires_in reads as 0, so expiresAt becomes the parse time; e.g. an
            // expires_in of 7776000 adds 7,776,000,000 ms.
            token.expiresAt = System.currentTimeMillis() + ((JSONObject) result)
                .optLong("expires_in") * 1000;
            token.pf = ((JSONObject) result).optString("pf");
            token.pfKey = ((JSONObject) result).optString("pfkey");
            token.msg = ((JSONObject) result).optString("msg");
            token.loginCost = ((JSONObject) result).optString("login_cost");
            token.queryAuthorityCost = ((JSONObject) result)
                .optString("query_authority_cost");
            token.authorityCost = ((JSONObject) result)
                .optString("authority_cost");
            return token;
        }

        return null;
    }

    @Override
    public String toString()
    {
        // The expires_in label shows the absolute expiresAt value, and loginCost is not printed.
        return "ret: " + ret + ", openid: " + openId + ", access_token: "
            + accessToken + ", pay_token: " + payToken + ", expires_in: "
            + expiresAt + ", pf: " + pf + ", pfkey: " + pfKey + ", msg: " + msg
            + ", query_authority_cost: " + queryAuthorityCost
            + ", authority_cost: " + authorityCost;
    }

    public boolean hasAccessToken()
    {
        // True only when access_token was present and non-empty; the empty string left by a
        // missing key counts as absent.
        return !TextUtils.isEmpty(accessToken);
    }
}
