/*
 * Safe mobile binding state, with SMS details and mobile numbers.
 */
package com.netease.urs.android.accountmanager.library;

import ray.toolkit.pocketx.annotation.JsonKey;

public class RespQuerySafeMobileState extends BaseJsonResponse {

    /**
     * Values of safeMobileState. Any other value makes both isActived and isVerifying false.
     */
    public static final int UNSET = 0;
    public static final int VERIFYING = 1;
    public static final int ACTIVED = 2;

    /**
     * Read from "bindSecMob". A missing key leaves 0, which is UNSET.
     */
    @JsonKey("bindSecMob")
    private int safeMobileState;
    private String smsNum;
    private String smsContent;
    private String displayMobile;
    private String mobile;

    public int getSafeMobileState() {
        return safeMobileState;
    }

    public String getSmsContent() {
        return smsContent;
    }

    public String getSmsNum() {
        return smsNum;
    }

    public boolean isActived() {
        return safeMobileState == ACTIVED;
    }

    public boolean isVerifying() {
        return safeMobileState == VERIFYING;
    }

    public String getDisplayMobile() {
        return displayMobile;
    }

    public String getMobile() {
        return mobile;
    }
}
