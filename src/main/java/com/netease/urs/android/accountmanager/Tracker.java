/*
 * Static logging entry points that other classes call, such as SecureManager on a cipher failure;
 * report forwards to logExceptionMessage. The bodies compute a local message or argument array,
 * using an empty string for a null warning format and "exception null" for a null exception.
 */
package com.netease.urs.android.accountmanager;

/**
 * 日志跟踪
 */

public class Tracker {
    public static void logDebug(Class<?> clazz, String format, Object... params) {
    }

    public static void logError(Class<?> clazz, String format, Object... params) {
        String message = "[错误]" + format;
    }

    public static void logWarning(String TAG, String format, Object... params) {
        String message = "[警告]" + (format == null ? "" : format);
    }

    public static void logErrorMessage(String TAG, String format, Object... params) {
        String message = "[错误]" + format;
    }

    public static void logException(Class<?> clazz, Exception e) {
        Object[] args = new Object[]{e == null ? "exception null" : e.getMessage()};
    }

    public static void log(String TAG, String format, Object... params) {
    }

    public static void report(String TAG, Exception e) {
        logExceptionMessage(TAG, e);
    }

    public static void logExceptionMessage(String TAG, Exception e) {
        Object[] args = new Object[]{e == null ? "exception null" : e.getMessage()};
    }
}
