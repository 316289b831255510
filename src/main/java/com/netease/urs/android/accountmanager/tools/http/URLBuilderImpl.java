/*
 * Builds request URLs by joining a path onto one default base URL; the HTTPS and plain getters
 * return the same result.
 */
package com.netease.urs.android.accountmanager.tools.http;

import com.netease.am.http.URLBuilder;
import com.netease.urs.android.accountmanager.AppEnv;
import com.netease.urs.android.accountmanager.constants.AppSetting;

public class URLBuilderImpl implements URLBuilder, AppSetting {

	/**
	 * 把path连接到baseurl后
	 */
	public static String joinPath(String baseUrl, String path){
		// A leading slash is kept as is, otherwise one is inserted: base "B" with "a/b" gives
		// "B/a/b", and with "/a/b" gives the same.
		if (path == null || path.startsWith("/")) {
			return baseUrl + path;
		} else {
			return baseUrl + "/" + path;
		}
	}

	@Override
	public String getHttpsURL(String path) {
		return joinPath(defaultBaseUrl(), path);
	}

	@Override
	public String getURL(String path) {
		return joinPath(defaultBaseUrl(), path);
	}


	private static String defaultBaseUrl() {
		return AppEnv.serverUrl("https://api.example");
	}
}
