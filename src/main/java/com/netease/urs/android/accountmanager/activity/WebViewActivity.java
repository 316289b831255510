package com.netease.urs.android.accountmanager.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.netease.loginapi.ursuiwidget.activity.WebviewActivity;

/**
 * The app's web page screen: the login SDK's web page, opened on the "url" extra.
 */
public class WebViewActivity extends WebviewActivity {

    public static void start(Context context, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", url);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
