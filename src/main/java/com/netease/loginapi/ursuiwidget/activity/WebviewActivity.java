/*
 * Shows a web page in a WebView, taking the address and title from the intent extras that start()
 * puts in. Back navigation, from either the system back key or the title bar's left button, first
 * steps back through the WebView history and leaves the page only when there is no history left.
 * Link clicks stay inside the same WebView, except links containing "sms:", which usePhone hands
 * to the system as a send-to intent. The lifecycle methods report onCreate entry and exit, and
 * start and stop, to the monitoring agent.
 */
package com.netease.loginapi.ursuiwidget.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.netease.loginapi.R;
import com.netease.am.expose.Reserved;
import com.netease.mam.agent.android.background.ApplicationStateMonitor;
import com.netease.mam.agent.android.instrumentation.Instrumented;
import com.netease.mam.agent.android.tracing.TraceMachine;

/**
 * Webview页面
 */
@Instrumented
public class WebviewActivity extends Activity implements Reserved {

    WebView webView;

    /**
     * 启动这个页面
     */
    public static void start(Activity activity, String url, String title) {
        // A null activity makes start a no-op, so callers need not check first.
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, WebviewActivity.class);
        // These keys must match the ones read in onCreate.
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        activity.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // webView is assigned only in onCreate, so this relies on onCreate having run.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        TraceMachine.enterMethod(WebviewActivity.class.getName(), "onCreate#(Landroid/os/Bundle;)V", null);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        // This button behaves like onBackPressed, but calls finish() directly when there is no
        // history.
        findViewById(R.id.layout_titlebar_menu_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });

        final String url;
        // Relies on the extras bundle that start() supplies.
        url = getIntent().getExtras().getString("url");
        String title = getIntent().getExtras().getString("title");
        // An empty or absent title leaves the layout's own title text.
        if (!TextUtils.isEmpty(title)) {
            ((TextView) findViewById(R.id.qr_text_title)).setText(title);
        }

        webView = (WebView) findViewById(R.id.urs_webview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // LOAD_NO_CACHE makes each load go to the network instead of the cache, even though app
        // cache is switched on.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // setMixedContentMode exists only from API 21; on those levels, HTTP resources inside
        // HTTPS pages are blocked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(
                        url.substring(url.lastIndexOf("/") + 1));
                if (url.contains("sms:")) {
                    usePhone("sms:", uri);
                } else {
                    view.loadUrl(url);
                }
                // Returning true marks the navigation as handled; other links are loaded by hand
                // into the same view, so they never leave this page.
                return true;
            }
        });
        webView.loadUrl(url);
        // Pairs with enterMethod at the top of onCreate; the two calls bracket the whole method
        // body.
        TraceMachine.exitMethod();
    }

    public void usePhone(String url, Uri uri) {
        // Only the "sms:" value acts; any other value is ignored.
        if (url.equals("sms:")) {
            Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
            startActivity(intent);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reports the start to the agent, using the class name and method signature as a key.
        ApplicationStateMonitor.getInstance().activityStarted(WebviewActivity.class.getName(), "onStart#()V", null,this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ApplicationStateMonitor.getInstance().activityStopped(WebviewActivity.class.getName(), "onStop#()V", null,this);
    }
}
