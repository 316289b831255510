package com.cmic.sso.sdk.auth;

import android.content.Context;

import org.json.JSONObject;

/**
 * Stand-in for the China Mobile SSO SDK (not available): it sees no carrier, so the network type
 * carries no operator type.
 */
public class AuthnHelper {

    private static final AuthnHelper INSTANCE = new AuthnHelper();

    public static AuthnHelper getInstance(Context context) {
        return INSTANCE;
    }

    public JSONObject getNetworkType(Context context) {
        return new JSONObject();
    }
}
