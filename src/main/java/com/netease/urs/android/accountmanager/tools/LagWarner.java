/*
 * Works as a static stopwatch. start() records a label, a threshold and the current time. Each
 * checkLag() then logs an error through Tracker if the elapsed time is over the threshold, and
 * restarts timing, so successive checks measure consecutive intervals. All state is static, so
 * only one measurement can run at a time.
 */
package com.netease.urs.android.accountmanager.tools;

import com.netease.urs.android.accountmanager.Tracker;

/**
 * 延时预警器
 */
public class LagWarner {
    private static String label;
    private static String TAG = "LagWarner";

    private static long thresholdMillis;
    private static long startTime;

    public static void start(String label, long thresholdMillis) {
        LagWarner.thresholdMillis = thresholdMillis;
        LagWarner.label = label;
        LagWarner.startTime = System.currentTimeMillis();
    }

    public static void checkLag() {
        // If start() was never called, startTime and the threshold are both 0, so the duration
        // since the epoch is reported as a lag.
        long duration = System.currentTimeMillis() - startTime;

        if (duration > thresholdMillis) {
            Tracker.logErrorMessage(TAG, "用时警报:使用了%sms\n[%s]", duration, label);
        }
        // The restart happens whether or not a warning fired.
        startTime = System.currentTimeMillis();
    }
}
