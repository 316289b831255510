/*
 * Shared base for every SDK log record. The constructor fixes the platform name, the record format
 * version, the creation time, the OS API level and the time zone. All other protected fields start
 * as null and are filled in by a subclass or the log manager before the record is serialised.
 */
package com.netease.urs.modules.sdklog;

import android.os.Build;

import com.netease.urs.annotation.SDKExport;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

@SDKExport
class BaseLogInfo {

    protected final String version;
    protected final String platform;

    protected String sessionId;
    protected String time;
    protected String appId;
    protected String product;
    protected String carrier;
    protected String network;
    protected String resolution;
    protected String emulator;
    protected String appVersion;
    protected final String systemVersion;
    protected String model;
    protected String userIp;
    protected String ydUniqueId;
    protected String bundleId;
    protected final String timezone;

    BaseLogInfo() {
        this.platform = "Android";
        this.version = "1.0.0";
        // The time is stamped when the record is built, not when it is uploaded. It uses the
        // device's default locale and time zone, to millisecond precision.
        this.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS",
                Locale.getDefault()).format(new Date(System.currentTimeMillis()));
        this.systemVersion = String.valueOf(Build.VERSION.SDK_INT);
        // This is the long display name of the default time zone, in the default locale, rather
        // than a zone ID.
        this.timezone = TimeZone.getDefault().getDisplayName();
    }

}
