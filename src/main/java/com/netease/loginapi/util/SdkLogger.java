/*
 * A concrete logger that fixes the file names, tag and class through SdkLoggerAdapter. It keeps
 * one instance per app key plus a default instance. initAndStart creates or reuses the instance
 * for a key, makes it the default and starts it. The static e overloads log at level 2 either to
 * the instance for a given app key or to the default one. When no instance exists, they print a
 * message with Android Log and drop the record.
 */
package com.netease.loginapi.util;

import android.content.Context;
import android.util.Log;

import com.netease.loginapi.expose.URSException;

import java.util.HashMap;
import java.util.Map;

public class SdkLogger extends SdkBaseLogger {

	private static final String LOG_FILE = "_urs_js.log";

	private static final String UPLOAD_FAIL_FILE = "_fu_log_file.txt";

	public static class SdkLoggerAdapter implements LoggerAdapter {

		@Override
		public Class getLogClass() {
			return SdkLogger.class;
		}

		@Override
		public String getLogFileName() {
			return LOG_FILE;
		}

		@Override
		public String getFailureFileName() {
			return UPLOAD_FAIL_FILE;
		}

		@Override
		public String getTag() {
			return "sdkLog";
		}
	}

	private static SdkLogger sLogger;

	/**
	 * Holds one logger per app key; entries are never removed, so a key keeps its logger across
	 * repeated initAndStart calls.
	 */
	private static Map<String, SdkLogger> loggers = new HashMap<String, SdkLogger>();

	public SdkLogger(Context context, String appKey) {
		super(context, new SdkLoggerAdapter(), appKey);
	}

	public static void initAndStart(Context context, String appKey) {
		SdkLogger logger = loggers.get(appKey);
		if (logger == null) {
			logger = new SdkLogger(context, appKey);
			loggers.put(appKey, logger);
		}
		// The most recent call decides which logger the overloads without an app key write to.
		sLogger = logger;
		// start does nothing if this logger is already running.
		sLogger.start();
	}

	public static SdkLogger INSTANCE() {
		return sLogger;
	}
	public static SdkLogger INSTANCE(String appKey) {
		return loggers.get(appKey);
	}
	/**
	 * The first argument is looked up as an app key and subTag becomes the record's tag. For
	 * example, e("key1", "Login", -1, "x") writes tag "Login" to key1's logger.
	 */
	public static void e(String tag, String subTag, int statusCode, Object msg) {
		if (loggers.get(tag) == null) {
			Log.e(SdkLogger.class.getSimpleName(), "SdkLogger not init." + Thread.currentThread().getId());
			return;
		}
		if (INSTANCE(tag) != null) {
			INSTANCE(tag).log(2, subTag, statusCode, msg);
		}
	}
	/**
	 * Writes to the default logger set by the latest initAndStart.
	 */
	public static void e(String tag, int statusCode, Object msg) {
		if (sLogger == null) {
			Log.e(SdkLogger.class.getSimpleName(), "SdkLogger not init." + Thread.currentThread().getId());
			return;
		}
		if (INSTANCE() != null) {
			INSTANCE().log(2, tag, statusCode, msg);
		}
	}

	/**
	 * Takes the app key first and routes to the keyed overload; the two-argument form below uses
	 * the default logger.
	 */
	public static void e(String appKey, String tag, URSException e) {
		e(appKey, tag == null ? "NO_TAG" : tag, e.getCode(), e.getMessage());
	}

	public static void e(String appKey, Class tagClass, int statusCode, Object msg) {
		e(appKey, tagClass == null ? "NO_TAG" : tagClass.getSimpleName(), statusCode, msg);
	}

	public static void e(String appKey, Class tagClass, URSException e) {
		e(appKey, tagClass == null ? "NO_TAG" : tagClass.getSimpleName(), e);
	}

	/**
	 * The exception is reduced to DebugLog.simpleStackTrace text before logging; a null class
	 * becomes "NO_TAG".
	 */
	public static void e(String appKey, Class tagClass, int statusCode, Exception e) {
		e(appKey, tagClass == null ? "NO_TAG" : tagClass.getSimpleName(), statusCode, DebugLog.simpleStackTrace(e));
	}

	public static void e(String tag, URSException e) {
		e(tag == null ? "NO_TAG" : tag, e.getCode(), e.getMessage());
	}

	public static void e(Class tagClass, int statusCode, Object msg) {
		e(tagClass == null ? "NO_TAG" : tagClass.getSimpleName(), statusCode, msg);
	}

	public static void e(Class tagClass, URSException e) {
		e(tagClass == null ? "NO_TAG" : tagClass.getSimpleName(), e);
	}

	public static void e(Class tagClass, int statusCode, Exception e) {
		e(tagClass == null ? "NO_TAG" : tagClass.getSimpleName(), statusCode, DebugLog.simpleStackTrace(e));
	}

}
