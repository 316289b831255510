package com.netease.nis.bugrpt.user;

import android.content.Context;

/**
 * Stand-in for the NIS crash-reporting SDK's settings: channel, breadcrumb count, version suffix.
 */
public class UserStrategy {

    private String channel;
    private int breadcrumbCount;
    private String versionSuffix;

    public UserStrategy(Context context) {
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setBreadcrumbCount(int count) {
        breadcrumbCount = count;
    }

    public int getBreadcrumbCount() {
        return breadcrumbCount;
    }

    public void setVersionSuffix(String suffix) {
        versionSuffix = suffix;
    }
}
