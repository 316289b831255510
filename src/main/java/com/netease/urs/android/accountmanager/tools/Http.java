/*
 * Sets up the app's shared HTTP stack once in a static initializer and hands out request builders
 * tied to it. The static block builds an HttpConfig with UTF-8 and 5-second connect and read
 * timeouts. It also builds a default async builder with the app's URL builder, global success and
 * error interrupters and response-reader picker, plus a retry helper with one primary host and two
 * fallbacks. All of this is saved under SAVE_KEY. Every factory method builds on SAVE_KEY, so
 * every builder picks up these defaults, and the first call to any of them triggers the setup.
 */
package com.netease.urs.android.accountmanager.tools;

import com.netease.am.http.AsyncCommsBuilder;
import com.netease.am.http.AsyncHttpComms;
import com.netease.am.http.CommsLog;
import com.netease.am.http.GlobalHttpBuilder;
import com.netease.am.http.HttpRetryHelper;
import com.netease.am.http.SyncCommsBuilder;
import com.netease.urs.android.accountmanager.AppEnv;
import com.netease.urs.android.accountmanager.constants.AppSetting;
import com.netease.urs.android.accountmanager.tools.http.GlobalHttpErrorInterrupter;
import com.netease.urs.android.accountmanager.tools.http.GlobalHttpSuccessInterrupter;
import com.netease.urs.android.accountmanager.tools.http.ResponseReaderPickerImpl;
import com.netease.urs.android.accountmanager.tools.http.URLBuilderImpl;
import com.netease.urs.android.http.HttpConfig;

import java.util.concurrent.TimeUnit;

/**
 * HTTP服务封装
 */
public class Http implements AppSetting {

    /**
     * The name under which the global configuration is saved and by which every builder below
     * looks it up.
     */
    public static final String SAVE_KEY = "URS_APP_HTTP";

    static {

        HttpConfig httpConfig = new HttpConfig()
                .setCharset("utf-8")
                .setConnectTimeout((int) TimeUnit.SECONDS.toMillis(5))
                .setReadTimeout((int) TimeUnit.SECONDS.toMillis(5));

        AsyncCommsBuilder defAsyncCommsBuilder = new AsyncCommsBuilder()
                .setCommsLog(AppEnv.isOfflineMode() ? new CommsLog(32 * 1024, 1, 16, 2, 4, 32) : null)
                .setURLBuilder(new URLBuilderImpl())
                .setMockEnabled(false)
                .setSuccessInterrupter(new GlobalHttpSuccessInterrupter())
                .setErrorInterrupter(new GlobalHttpErrorInterrupter())
                .setResponseReaderPicker(new ResponseReaderPickerImpl())
                .setHttpProtocal(AppEnv.isDebugEnv() ? "http" : "https");

        new GlobalHttpBuilder()
                .setHttpRetryHelper(new HttpRetryHelper(AppEnv.serverHost("gj2.accounts.example"),
                        new String[]{AppEnv.serverHost("gj.accounts.example"), AppEnv.serverHost("10.165.124.16")}))
                .setDefAsyncCommsBuilder(defAsyncCommsBuilder)
                .setHttpConfig(httpConfig)
                .save(SAVE_KEY);
    }

    /**
     * The request code is handed back to the callback, which lets one callback tell several
     * requests apart.
     */
    public static AsyncCommsBuilder newAsyncBuilder(int requestCode, AsyncHttpComms.AsyncCommsCallback callback) {
        return new AsyncCommsBuilder(SAVE_KEY, requestCode, callback);
    }

    public static SyncCommsBuilder newSyncBuilder() {
        return new SyncCommsBuilder(SAVE_KEY);
    }

    public static AsyncCommsBuilder newAsyncBuilder(AsyncHttpComms.AsyncCommsCallback callback) {
        // Requests made without a code use 0.
        return newAsyncBuilder(0, callback);
    }

    public static AsyncCommsBuilder newAsyncBuilder() {
        // A builder with a null callback: the request runs and nobody is notified of the result.
        return newAsyncBuilder(null);
    }

    // The short names the pages call.
    public static AsyncCommsBuilder create(AsyncHttpComms.AsyncCommsCallback callback) { return newAsyncBuilder(callback); }
    /**
     * These aliases add no behavior of their own and delegate straight to newAsyncBuilder.
     */
    public static AsyncCommsBuilder createWithId(int requestCode, AsyncHttpComms.AsyncCommsCallback callback) { return newAsyncBuilder(requestCode, callback); }
    public static AsyncCommsBuilder builder(AsyncHttpComms.AsyncCommsCallback callback) { return newAsyncBuilder(callback); }
    public static AsyncCommsBuilder builder(int requestCode, AsyncHttpComms.AsyncCommsCallback callback) { return newAsyncBuilder(requestCode, callback); }
}
