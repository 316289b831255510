package com.netease.urs.android.accountmanager;

import android.content.Context;

import com.netease.urs.android.accountmanager.library.AccountManager;
import com.netease.urs.android.accountmanager.library.req.ReqReportAppInfo;
import com.netease.urs.android.accountmanager.tools.Http;

/**
 * Tells the app server at start which app and device are running, with the active account if
 * any. The reply is not used.
 */
public class AppInfoReporter {

    private final Context context;

    public AppInfoReporter(Context context) {
        this.context = context;
    }

    public void reportAppInfo() {
        Http.newAsyncBuilder().notInterruptCallback().build()
                .post(context.getString(R.string.action_report_app_info),
                        new ReqReportAppInfo(AccountManager.getInstance().getActiveAccount()));
    }
}
