package com.netease.urs.android.accountmanager.tools;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.netease.urs.android.accountmanager.R;

/**
 * The address a web page can be shared by: the page's http(s) url, sent as text through the
 * system's share chooser.
 */
public class WebShare {

    private final WebView webView;
    private String shareUrl;

    public WebShare(WebView webView) {
        this.webView = webView;
    }

    public boolean hasShareUrl() {
        return shareUrl != null && shareUrl.matches("(?i)^https?://.+");
    }

    /**
     * Takes the url of the page the WebView shows now (after going back).
     */
    public void updateShareUrl() {
        setShareUrl(webView.getUrl());
    }

    public void setShareUrl(String url) {
        shareUrl = url;
    }

    public void showShareDialog(Activity activity) {
        if (!hasShareUrl()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareUrl);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.text_share)));
    }
}
