/*
 * Hosts a test WebView that loads a development server address through AppEnv.serverUrl, with
 * JavaScript, DOM storage, database, file and content access enabled and no caching. Page scripts
 * can call the JsBridge object, exposed under the name android, to show toasts or to ask for a
 * callback. That callback is answered by running a named JavaScript function with a small JSON
 * object. The chrome client logs page events, copies the page title into the fragment title and
 * closes the fragment when the page closes its window. The view client times each load and drives
 * the progress indicator. A menu icon reloads the page, and back steps through WebView history
 * before leaving.
 */
package com.netease.urs.android.accountmanager.test.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.netease.urs.android.accountmanager.AppEnv;
import com.netease.urs.android.accountmanager.OnBackPressListener;
import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.base.ThemeFragment;
import com.netease.urs.android.accountmanager.widgets.MenuItem;

import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import ray.toolkit.pocketx.tool.XTrace;

public class FmWebViewTest extends ThemeFragment implements OnBackPressListener {

    static final String TAG = "WVTest";
    /**
     * Matches only dotted JavaScript identifiers such as app.cb or $done, so the name placed into
     * a javascript: URL cannot contain parentheses, quotes or spaces; alert(1) does not match.
     */
    private static final Pattern CALLBACK_NAME = Pattern.compile("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*");
    private WebView webView;

    public class JsBridge {

        /**
         * Used only for toasts; createContentView passes the application context.
         */
        private Context context;

        public JsBridge(Context ctx) {
            this.context = ctx;
        }

        @JavascriptInterface
        public void makeToast(String message, boolean lengthLong) {
            Toast.makeText(context, message, (lengthLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT)).show();
        }

        @JavascriptInterface
        public void jsonp(String json) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                final String method = jsonObject.optString("method");
                if (!CALLBACK_NAME.matcher(method).matches()) {
                    return;
                }
                // Bridge calls arrive on a WebView background thread, while loadUrl must run on
                // the UI thread, so the callback is posted to the view.
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject rs = new JSONObject();
                        try {
                            rs.put("words", "Hello JS");
                        } catch (JSONException e) {
                        }
                        String jsMethod = "javascript:" + method + "(" + rs.toString() + ")";
                        webView.loadUrl(jsMethod);
                    }
                });

            } catch (JSONException e) {
            }
        }
    }

    private WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            XTrace.p(TAG, "onConsole:%s", consoleMessage.message());
            // Returning false keeps the default console handling after logging.
            return false;
        }


        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            XTrace.p(TAG, "onTitle");
            // Every title the page reports replaces the fragment's title through setTitle2.
            setTitle2(title);
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            super.onReceivedIcon(view, icon);
            XTrace.p(TAG, "onReceivedIcon:%s", icon);
        }

        @Override
        public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
            super.onReceivedTouchIconUrl(view, url, precomposed);
            XTrace.p(TAG, "onReceivedTouchIconUrl:%s", url);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
            XTrace.p(TAG, "onShowCustomView:%s");
        }

        @Override
        public void onCloseWindow(WebView window) {
            super.onCloseWindow(window);
            // A script calling window.close closes the whole fragment.
            closeFragment();
        }
    };
    private WebViewClient viewClient = new WebViewClient() {

        // Set in onPageStarted and read in onPageFinished; it is a single field, so overlapping
        // loads share one start time.
        long startTime;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            XTrace.p(getClass(), "shouldOverrideUrlLoading:%s", url);
            // The default returns false, so the WebView loads every URL itself after logging.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            XTrace.p(TAG, "onReceivedSslError:%s", error);
            // cancel() stops the load on any certificate error instead of proceeding.
            handler.cancel();
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            XTrace.p(TAG, "onReceivedError:%s", error);
            // This callback also fires for failed subresources, so any failing request marks
            // progress as failed.
            getProgress().onDone(false);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            startTime = System.currentTimeMillis();
            getProgress().onProgress();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Elapsed load time in milliseconds since the matching onPageStarted.
            XTrace.p(TAG, "used %sms", (System.currentTimeMillis() - startTime));
            getProgress().onDone(true);
        }
    };

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Built with the application context rather than the activity.
        webView = new WebView(getAppContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setAllowFileAccess(true);
        // LOAD_NO_CACHE makes every load go to the network, whatever the app cache setting above.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        // Page scripts reach the bridge as the global android, e.g. android.makeToast('hi',
        // false).
        webView.addJavascriptInterface(new JsBridge(getAppContext()), "android");
        // setAcceptThirdPartyCookies exists only from Lollipop (API 21), hence the version check;
        // earlier versions keep their default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(viewClient);
        return webView;
    }

    @Override
    public void addMenuItems(List<MenuItem> titleItems) {
        super.addMenuItems(titleItems);
        titleItems.add(new MenuItem(MenuItem.Area.RIGHT, MenuItem.Type.ICON, R.drawable.ic_bug_dev));
    }

    @Override
    public void onMenuItemClick(MenuItem item) {
        super.onMenuItemClick(item);
        // The bug icon added in addMenuItems is recognised by its drawable id.
        if (item.resId == R.drawable.ic_bug_dev) {
            webView.reload();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading starts here rather than in createContentView, after the base fragment has
        // finished setting up the view.
        webView.loadUrl(AppEnv.serverUrl("http://192.168.137.1:3000"));
    }

    @Override
    public boolean onBackPress() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

}
