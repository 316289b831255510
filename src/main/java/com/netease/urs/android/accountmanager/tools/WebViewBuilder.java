package com.netease.urs.android.accountmanager.tools;

import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

/**
 * Makes the WebViews of the in-app pages and puts them in and out of their containers.
 */
public class WebViewBuilder {

    /**
     * A WebView with the settings the app's H5 pages need: scripts, DOM storage and file access.
     */
    public static WebView createWebView(Context context) {
        WebView webView = new WebView(context);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        return webView;
    }

    public static void addWebView(FrameLayout parent, WebView webView, int index, FrameLayout.LayoutParams params) {
        parent.addView(webView, index, params);
    }

    /**
     * Takes the WebView out of its container and destroys it; null is ignored.
     */
    public static void removeFromParent(WebView webView) {
        if (webView == null) {
            return;
        }
        if (webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        webView.destroy();
    }
}
