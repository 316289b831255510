/*
 * Writes SDK log lines to Logcat under one tag, gated by a static debug flag that starts off and
 * that setDebug changes. Verbose and plain debug calls output nothing, and the long-named methods
 * at the end forward to the short ones.
 */
package com.netease.urs.utils;

import android.text.TextUtils;
import android.util.Log;

import com.netease.android.extension.func.NFunc0R;
import com.netease.urs.annotation.SDKExport;

@SDKExport
public class LogcatUtils {

    private static final String TAG = "URS_NEW";
    /**
     * Static, so one call to setDebug affects every caller in the process.
     */
    private static boolean mDebuggable = false;

    public static void setDebug(boolean debug) {
        LogcatUtils.mDebuggable = debug;
    }

    public static void v(String msg) {
        // verbose messages are not printed
    }

    public static void d(String msg) {
        // debug messages are not printed
    }

    public static void i(String msg) {
        if (mDebuggable && msg != null) {
            Log.i(TAG, msg);
        }
    }
    public static void e(String msg) {
        if (mDebuggable && msg != null) {
            Log.e(TAG, msg);
        }
    }

    public static void w(String msg) {
        if (mDebuggable && msg != null) {
            Log.w(TAG, msg);
        }
    }

    /**
     * Logs a long message in chunks of 3072 characters.
     * @param msg 日志
     */
    public static void logLong(String msg) {
        if (mDebuggable && !TextUtils.isEmpty(msg)) {
            // Messages up to 3072 characters go out whole and unprefixed. Longer ones are cut into
            // 3072-character pieces, each prefixed by dashes, e.g. 7000 characters give 3072, 3072
            // and a last line of 856.
            if (msg.length() <= 3072L) {
                Log.e(TAG, msg);
            } else {
                while (msg.length() > 3072L) {
                    String start = msg.substring(0, 3072);
                    msg = msg.substring(3072);
                    Log.e(TAG, "-------------------" + start);
                }

                Log.e(TAG, "-------------------" + msg);
            }
        }
    }

    public static void d(NFunc0R<String> lazy) {
        if (mDebuggable) {
            String val = null;
            // The supplier runs only when debugging is on; a thrown exception or an empty result
            // ends the call silently, and otherwise the text is passed to d(String).
            try {
                val = lazy.call();
            } catch (Exception ex) {
                // a failing message supplier is ignored
            }
            if (TextUtils.isEmpty(val)) {
                return;
            }
            LogcatUtils.d(val);
        }
    }

    /**
     * Same gate as the other methods; Log.e appends the throwable's stack trace to the message.
     */
    public static void e(String msg, Throwable throwable) {
        if (mDebuggable && msg != null) {
            Log.e(TAG, msg, throwable);
        }
    }

    // The names the callers use.

    public static void debug(String msg) { d(msg); }
    public static void debugLazy(NFunc0R<String> lazy) { d(lazy); }
    public static void info(String msg) { i(msg); }
    public static void error(String msg) { e(msg); }
    public static void errorWithThrowable(String msg, Throwable throwable) { e(msg, throwable); }
}
