package com.netease.nis.quicklogin.listener;

/**
 * Stand-in for the NIS one-tap login SDK's token listener (the SDK is not available).
 */
public abstract class QuickLoginTokenListener {

    public abstract void onGetTokenSuccess(String ydToken, String accessCode);

    public abstract void onGetTokenError(String ydToken, String msg);
}
