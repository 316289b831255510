package com.netease.urs.android.accountmanager.sdk;

/**
 * What a third-party SDK is set up with: the app's id at that party.
 */
public class SdkConfig {

    private final String appId;

    public SdkConfig(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }
}
