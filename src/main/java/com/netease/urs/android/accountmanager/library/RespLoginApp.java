/*
 * Response listing login app entries and whether login notifications are on.
 */
package com.netease.urs.android.accountmanager.library;

import java.util.List;

import ray.toolkit.pocketx.annotation.JsonKey;

public class RespLoginApp extends BaseJsonResponse {
    List<LoginAppInfo> loginInfoList;
    /**
     * Read from "loginNoticeSwitchStatus". This value has no setter, so only parsing sets it.
     */
    @JsonKey("loginNoticeSwitchStatus")
    boolean isLoginNotificationOn;

    public RespLoginApp() {

    }

    public List<LoginAppInfo> getLoginInfoList() {
        return loginInfoList;
    }

    public boolean isLoginNotificationOn() {
        return isLoginNotificationOn;
    }

    /**
     * Leaves isLoginNotificationOn false.
     */
    public RespLoginApp(List<LoginAppInfo> loginInfoList) {
        this.loginInfoList = loginInfoList;
    }

    public void setLoginInfoList(List<LoginAppInfo> loginInfoList) {
        this.loginInfoList = loginInfoList;
    }
}
