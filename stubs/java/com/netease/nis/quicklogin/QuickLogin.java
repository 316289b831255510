package com.netease.nis.quicklogin;

import android.content.Context;

import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener;
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener;

import org.json.JSONObject;

/**
 * Stand-in for the NIS carrier one-tap login SDK (the SDK and a carrier network are not
 * available): it finds no carrier number, so every attempt fails and the app falls back to SMS.
 */
public class QuickLogin {

    private static final QuickLogin INSTANCE = new QuickLogin();

    public static QuickLogin getInstance(Context context, String businessId) {
        return INSTANCE;
    }

    public boolean isPreLoginResultValid() {
        return false;
    }

    public void setPreCheckUrl(String url) {
    }

    public void setExtendData(JSONObject data) {
    }

    public void prefetchMobileNumber(QuickLoginPreMobileListener listener) {
        listener.onGetMobileNumberError("", "no carrier network");
    }

    public void onePass(QuickLoginTokenListener listener) {
        listener.onGetTokenError("", "no carrier network");
    }
}
