/*
 * Builds request URLs by appending a path to the HTTPS or HTTP server base that AppEnv.serverUrl
 * gives for a default host, adding a slash when needed.
 */
package com.netease.am.http.impl;

import com.netease.am.http.URLBuilder;
import com.netease.urs.android.accountmanager.AppEnv;

public class URSURLBuilder implements URLBuilder {

    /**
     * 拼接URL Path
     */
    public static String joinPath(String base, String path) {
        return base + ((path==null ||path.startsWith("/"))?path:("/"+path));
    }

    @Override
    public String getHttpsURL(String path) {
        return joinPath(AppEnv.serverUrl("https://sdk.accounts.example"), path) ;
    }

    @Override
    public String getURL(String path) {
        return joinPath(AppEnv.serverUrl("http://sdk.accounts.example"), path);
    }
}
