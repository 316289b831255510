/*
 * Response of an update check. It describes the new version, a download URL and whether the update
 * is forced. shouldPrompt decides whether to show the update using a version the user chose to
 * ignore, stored in default preferences.
 */
package com.netease.urs.android.accountmanager.library;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.netease.urs.android.accountmanager.tools.AppUtils;

import ray.toolkit.pocketx.annotation.JsonKey;

/**
 * Response of checkUpdate
 */
public class RespCheckUpdate extends BaseJsonResponse {

    int versionCode;
    String appVersion;
    String description;

    /**
     * Read from "upType". A value of 1 means an optional update, and any other value counts as
     * forced.
     */
    @JsonKey("upType")
    int updateType;

    String url;

    boolean hasUpdate;

    /**
     * Builds an optional update (type 1) that always reports hasUpdate.
     */
    public RespCheckUpdate(String appVersion, String description, String url) {
        this.appVersion = appVersion;
        this.description = description;
        this.url = url;
        this.updateType = 1;
        hasUpdate = true;
    }

    /**
     * A missing context, an empty version or a forced update returns hasUpdate as is. An optional
     * update is also suppressed when its version equals the one stored under
     * "_SKEY_IGNORE_UPDATE_VERSION".
     */
    public boolean shouldPrompt(Context context) {
        if(context== null || TextUtils.isEmpty(appVersion) || isForceUpdate()) {
            return getHasUpdate();
        }
        SharedPreferences preferences = AppUtils.getDefaultPrefs(context);
        // Example: with appVersion "2.1" and a stored ignore version of "2.1", the result is
        // false. A stored "2.0", or none, gives hasUpdate.
        return getHasUpdate() & !appVersion.equals(preferences.getString("_SKEY_IGNORE_UPDATE_VERSION", null));
    }

    public String getAppVersion() {
        return appVersion;
    }


    public String getDescription() {
        return description;
    }

    public int getUpdateType() {
        return updateType;
    }

    public String getUrl() {
        return url;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public boolean getHasUpdate() {
        return hasUpdate;
    }

    public boolean isForceUpdate() {
        // Example: 0 and 2 both count as forced updates, because only 1 is optional.
        return updateType != 1;
    }

    public RespCheckUpdate() {

    }
}
