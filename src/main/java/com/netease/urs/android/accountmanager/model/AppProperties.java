/*
 * Carries app-wide feature switches parsed from a JSON response, each exposed through a boolean
 * accessor with a default of off.
 */
package com.netease.urs.android.accountmanager.model;

import com.netease.urs.android.accountmanager.library.BaseJsonResponse;

public class AppProperties extends BaseJsonResponse{
    /**
     * Only the exact value 1 enables direct login; 0, 2 or -1 all leave it off.
     */
    private int directLoginStatus = 0;// 直接登录功能状态 1开放，其他不开放
    private int oneClickLoginStatus = 0;

    /**
     * 是否在顶部展示登录保护（安全保护）
     */
    private boolean loginProtectToolboxTopBarDisplay = false;

    /**
     * 是否在功能列表中展示登录保护（安全保护）入口
     */
    private boolean loginProtectToolboxFunctionDisplay = false;

    public boolean isDirectLoginEnabled(){
        return directLoginStatus == 1;
    }

    public boolean isLoginProtectToolboxFunctionDisplay() {
        return loginProtectToolboxFunctionDisplay;
    }

    public boolean isLoginProtectToolboxTopBarDisplay() {
        return loginProtectToolboxTopBarDisplay;
    }

    public boolean isOneClickLoginEnabled() {
        // Unlike direct login, any positive status counts here, so a status of 2 turns one-click
        // login on but would not turn direct login on.
        return oneClickLoginStatus > 0;
    }

    @Override
    public String toString() {
        return "isDirectLoginEnabled:" + isDirectLoginEnabled();
    }
}
