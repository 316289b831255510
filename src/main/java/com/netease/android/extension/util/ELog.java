/*
 * Writes the extension framework's messages to Android's log under one tag, at info, warning or
 * error level.
 */
package com.netease.android.extension.util;

import android.util.Log;

/**
 * Log of the extension framework.
 */
public final class ELog {

    private static final String TAG = "NExtension";

    /**
     * True when Android's log is set to show INFO for the tag; the writing methods log whatever
     * this returns.
     */
    public static boolean showLog() {
        return Log.isLoggable(TAG, Log.INFO);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
