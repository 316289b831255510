package com.netease.nis.quicklogin.listener;

import org.json.JSONObject;

/**
 * Stand-in for the NIS one-tap login SDK's number prefetch listener (the SDK is not available).
 */
public abstract class QuickLoginPreMobileListener {

    public abstract void onGetMobileNumberSuccess(String ydToken, String mobileNumber);

    public abstract void onGetMobileNumberError(String ydToken, String msg);

    public boolean onExtendMsg(JSONObject extendMsg) {
        return true;
    }
}
