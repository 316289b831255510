/*
 * Home page tab that shows a help page in a WebView. When the view is created it checks over the
 * network that the page address is reachable; only then does it create or reuse the WebView,
 * attach it to the container and load the page. If the check fails, the network is down or loading
 * fails, the empty view shows a message whose retry runs the same check again. Links tapped inside
 * the page are not followed here but are passed through getChildFragment as an intent that targets
 * FmWebView, with the URL under "_IK_URL".
 */
package com.netease.urs.android.accountmanager.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.netease.urs.android.accountmanager.AppEnv;
import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.fragments.account.BaseHomePage;
import com.netease.urs.android.accountmanager.tools.AppUtils;
import com.netease.urs.android.accountmanager.tools.WebViewBuilder;
import com.netease.urs.android.accountmanager.widgets.EmptyViewHelper;

import ray.toolkit.pocketx.tool.Androids;

/**
 * 发现
 */
public class PageDiscovery extends BaseHomePage {

    private FrameLayout container;
    private EmptyViewHelper emptyViewHelper;
    /**
     * Shared by every failure message, so a retry always repeats the whole reachability check.
     */
    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            queryEmergentMobile();
        }
    };
    /**
     * Created lazily on the first successful check and kept across retries.
     */
    private WebView webView;
    private WebViewClient webViewClient = new WebViewClient() {
        // Set by showLoadFailure and cleared when each page starts, so a finished load hides the
        // empty view only if no error was reported for it.
        private boolean hasError;
        // Limits cache clearing to the first finish after each page start.
        private boolean hasCleared;
        
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (!hasError) {
                emptyViewHelper.setRootVisibility(View.GONE);
            }
            // clearCache(true) also removes disk cache files, so later loads fetch the page again.
            if (!hasCleared && view != null) {
                hasCleared = true;
                view.clearCache(true);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            hasError = false;
            hasCleared = false;
        }

        /**
         * 如果页面加载出错，显示{@link #emptyViewHelper 空View}，提示用户点击重新加载
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            showLoadFailure();
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Outside release, certificate errors are let through; in release the load is
            // cancelled and reported as a load failure.
            if (!AppEnv.isReleaseEnv()) {
                handler.proceed();
            } else {
                handler.cancel();
                showLoadFailure();
            }
        }

        private void showLoadFailure() {
            // When the fragment is no longer alive, no message is shown and hasError is left
            // unchanged.
            if (Androids.isFragmentAlive(PageDiscovery.this)) {
                emptyViewHelper.showMessage(getString(R.string.text_load_fail),
                        getString(R.string.text_load_fail_and_retry));
                hasError = true;
            }
        }

        /**
         * 在新页面中打开链接
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // FmWebView.onCreate reads the URL from the same "_IK_URL" key; returning true stops
            // the embedded view from navigating itself.
            Intent intent = new Intent(getAppContext(), FmWebView.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("_IK_URL", url);
            getChildFragment(intent);

            return true;
        }
    };

    /**
     * 检查设置的页面是否可用，如果无异常将加载页面（{@link #webViewClient webViewClient}）到{@link #webView WebView}。
     */
    private void queryEmergentMobile() {
        // Without a network connection only an error message is shown and no request is made.
        if (!Androids.isNetConnected(getAppContext())) {
            emptyViewHelper.showMessage(getString(R.string.text_not_network),
                    getString(R.string.error_network_invalid));

        } else {
            // The address goes through AppEnv.serverUrl first; an empty result returns without any
            // message.
            final String url = AppEnv.serverUrl("https://gj.accounts.example/faq/?feedback=0");
            if (TextUtils.isEmpty(url)) {
                return;
            }

            AppUtils.checkUrlAccessible(url, new AppUtils.OnUrlAccessibleCheckResult() {
                @Override
                public void onResult(String url, int code) {
                    if (!Androids.isFragmentAlive(PageDiscovery.this)) {
                        return;
                    }

                    // Ends the empty view's progress whatever code came back.
                    emptyViewHelper.onDone(true);
                    // Status 200 and code -1 both count as usable and lead to loading; any other
                    // code, such as 404, shows the load-failure message.
                    if (code == 200 || code == -1) {
                        emptyViewHelper.setRootVisibility(View.GONE);

                        // 页面可用，加载内容
                        if (webView == null) {
                            webView = WebViewBuilder.createWebView(getActivity());
                            webView.setWebViewClient(webViewClient);
                        }
                        // A view can have only one parent, so it is removed from any other parent
                        // before being added at index 0 of the container.
                        if (webView.getParent() != container) {
                            if (webView.getParent() != null) {
                                ((ViewGroup) webView.getParent()).removeView(webView);
                            }
                            WebViewBuilder.addWebView(container, webView, 0, new FrameLayout.LayoutParams(-1, -1));
                        }
                        webView.loadUrl(url);

                    } else {
                        emptyViewHelper.showMessage(getString(R.string.text_load_fail),
                                getString(R.string.text_load_fail_and_retry));
                    }
                }
            });

            // Progress is shown only while the empty view is visible; once the page is already
            // displayed the check runs without a spinner.
            if (emptyViewHelper.isRootVisible()) {
                emptyViewHelper.onProgress();
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The inflated layout is kept as container, the parent into which queryEmergentMobile
        // places the WebView.
        this.container = (FrameLayout) inflater.inflate(R.layout.page_discovery, container, false);
        emptyViewHelper = new EmptyViewHelper(this.container.findViewById(R.id.empty_view), retryClickListener);

        return this.container;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle state) {
        super.onViewCreated(view, state);

        // 异步检查页面是否可用
        queryEmergentMobile();
    }
}
