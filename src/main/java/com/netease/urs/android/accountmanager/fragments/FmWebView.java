/*
 * Hosts an in-app browser page whose URL comes from the fragment arguments under "_IK_URL" (or
 * getDefaultUrl). onCreate reads that URL and parses it into MASC info. onCreateContentView builds
 * the WebView, attaches the chrome and view clients and the share helper. onViewCreated then
 * either shows a network dialog or calls loadContent, which for token-bearing URLs first exchanges
 * the selected account's token for a web ticket through the SDK and loads the returned URL, and
 * otherwise loads the URL directly. Page callbacks drive the progress indicator, the title, the
 * close and share menu items, and success callbacks for account-security modules, which show a
 * toast and close the page.
 */
package com.netease.urs.android.accountmanager.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.netease.loginapi.URSdk;
import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPICallback;
import com.netease.loginapi.expose.vo.WebTicket;
import com.netease.urs.android.accountmanager.AppEnv;
import com.netease.urs.android.accountmanager.OnBackPressListener;
import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.WebChromeClientImpl;
import com.netease.urs.android.accountmanager.base.ThemeFragment;
import com.netease.urs.android.accountmanager.library.Account;
import com.netease.urs.android.accountmanager.library.AccountManager;
import com.netease.urs.android.accountmanager.library.H5Consts;
import com.netease.urs.android.accountmanager.library.H5NativeCallback;
import com.netease.urs.android.accountmanager.tools.AppUtils;
import com.netease.urs.android.accountmanager.tools.MASCHelper;
import com.netease.urs.android.accountmanager.tools.SMSMethod;
import com.netease.urs.android.accountmanager.tools.WebShare;
import com.netease.urs.android.accountmanager.tools.WebViewBuilder;
import com.netease.urs.android.accountmanager.tools.http.error.AppSvrAccountError;
import com.netease.urs.android.accountmanager.tools.http.error.ui.HttpErrorDialogCreator;
import com.netease.urs.android.accountmanager.tools.http.error.ui.HttpErrorDialogCreatorFactory;
import com.netease.urs.android.accountmanager.widgets.EmptyViewHelper;
import com.netease.urs.android.accountmanager.widgets.MenuItem;

import java.io.File;
import java.net.URLDecoder;
import java.util.List;

import ray.toolkit.pocketx.tool.Androids;
import ray.toolkit.pocketx.tool.Toolkits;
import ray.toolkit.pocketx.widgets.dialog.DialogBuilder;

/**
 * Implements OnBackPressListener so back presses walk the WebView history before the page is left.
 */
public class FmWebView extends ThemeFragment implements OnBackPressListener, H5Consts {

    private static final Class fragmentClass = FmWebView.class;

    /**
     * Target address read in onCreate; it stays null when the fragment has no arguments, and
     * requestWebTicket receives it unchanged.
     */
    private String url;

    /**
     * Created in onCreateContentView and set to null in onDestroy; protected so subclasses use the
     * same instance that is passed to onWebViewReady.
     */
    protected WebView webView;
    /**
     * Holds the current shareable URL for webView; it is only created in onCreateContentView, so
     * setShareUrl and updateShareItem depend on the view having been built.
     */
    private WebShare shareHack;
    private EmptyViewHelper emptyViewHelper;
    /**
     * Right-hand share item, looked up in onViewCreated; it is null before then, which
     * updateShareItem tolerates.
     */
    private MenuItem shareItem;

    /**
     * Starts as NOT_MASC and is replaced only when onCreate finds a non-empty URL; loadContent
     * reads hasToken and getPageName reads module.
     */
    @NonNull
    private MASCHelper.Info mascInfo = MASCHelper.Info.NOT_MASC;

    /**
     * Shows the share item only while the share helper holds a URL; called after each finished
     * page load.
     */
    private void updateShareItem() {
        if (shareItem != null) {
            if (shareHack.hasShareUrl()) {
                shareItem.visible();
            } else {
                shareItem.invisible();
            }
        }
    }

    /**
     * Three outcomes: a token-bearing MASC URL with a logged-in selected account of type 2 goes
     * through requestWebTicket, a token-bearing URL without such an account shows the forbidden
     * error, and anything else is loaded directly when the URL is not empty. The empty view's
     * retry also runs this method.
     */
    private void loadContent() {
        if (mascInfo != MASCHelper.Info.NOT_MASC && mascInfo.hasToken
                && AccountManager.getInstance().isLoggedIn()
                && AccountManager.getInstance().getSelectedAccount().getAccountType() == 2) {

            requestWebTicket(AccountManager.getInstance().getSelectedAccount(), url);
            return;

        } else if (mascInfo != MASCHelper.Info.NOT_MASC && mascInfo.hasToken) {
            showForbiddenError();
            return;
        }

        if (!TextUtils.isEmpty(url)) {
            loadUrl(url);
        }
    }

    /**
     * Whether the user taps confirm or dismisses the dialog any other way, the dismiss listener
     * closes the page.
     */
    private void showNetworkError() {
        new DialogBuilder(getActivity())
                .setMessage(getString(R.string.error_network_invalid))
                .addPositiveButton(getString(R.string.confirm), null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        close();
                    }
                })
                .show();
    }

    /**
     * Swaps the empty view's retry action for a close action, so after an account error the user
     * can only leave rather than repeat the ticket request.
     */
    private void showEmptyError(String text) {
        emptyViewHelper.showMessage(text, null);
        emptyViewHelper.setRetryText(R.string.close);
        emptyViewHelper.setRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
    }

    /**
     * Maps a completed module to its success message; unlisted modules produce no toast. Setting a
     * password also records strength 100 on the current account's safety items.
     */
    private void showActionToast(String module) {
        String text = null;

        if ("secuEmailSet".equals(module)) {
            text = getString(R.string.msg_secure_email_set);
        } else if ("realNameSet".equals(module)) {
            text = getString(R.string.msg_realname_verified);
        } else if ("passwordSet".equals(module)) {
            text = getString(R.string.msg_password_set);
            AccountManager.getCurrentAccount().getSafeEvaulateItems().setPasswordStrength(100);
        } else if ("accountChange".equals(module)) {
            text = getString(R.string.msg_mobile_changed);
        } else if ("accountLock".equals(module) || "offAccountLock".equals(module)
                || "offAccountUnlock".equals(module)) {
            text = getString(R.string.msg_operate_success);
        }

        if (!TextUtils.isEmpty(text)) {
            Androids.shortToast(getAppContext(), text);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onBackPress() {
        // Steps back in page history first and refreshes the share URL for the page now shown;
        // only with no history does it return false, leaving the back press to the host.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            shareHack.updateShareUrl();
            return true;
        }
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (!isVisible()) {
            return;
        }
        // Request code 256 is the one whose result feeds the chrome client's chooser, through
        // handleImageResult.
        if (requestCode == 256) {
            handleImageResult(resultCode, data);
        }
    }

    /**
     * Chrome client bound to this fragment: closing the window closes the fragment, console
     * messages are not consumed, and received titles become the secondary title. Its chooser is
     * driven by onActivityResult and onRequestPermissionsResult.
     */
    private WebChromeClientImpl chromeClient = new WebChromeClientImpl(this) {
        @Override
        public void onCloseWindow(WebView window) {
            super.onCloseWindow(window);
            FmWebView.this.close();
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            return false;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            FmWebView.this.setTitle2(title);
        }
    };

    /**
     * View client that decides which navigations stay in the WebView and keeps the progress
     * indicator, title and menu items in step with page loads.
     */
    private WebViewClient viewClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // component was only visible when attached to an activity.
            if (!Androids.isFragmentAlive(FmWebView.this)) {
                // Consumes the URL so a detached fragment never loads or opens anything.
                return true;
            }

            // sms: links open the SMS app with the number taken between the scheme and the last
            // '?' and the URL-decoded text after the last 'body='; for example
            // sms:123?body=hi%20there gives number 123 and body "hi there". A link lacking either
            // marker falls through to the handling below, and any parsing error consumes the link.
            if (url.startsWith("sms:")) {
                try {
                    String smsNumUrl = "sms:";
                    int i = url.lastIndexOf("?"), b = url.lastIndexOf("body=");
                    if (i >= 0 && b >= 0) {
                        String num = url.substring(smsNumUrl.length(), i);
                        String body = URLDecoder.decode(url.substring(b + "body=".length()), "utf-8");
                        SMSMethod.openSmsApp(FmWebView.this.getActivity(), num, body);
                        return true;
                    }
                } catch (Exception e) {
                    return true;
                }
            }

            // Every other URL is recorded as the share URL before being offered to the native
            // callback parser; a recognised callback is consumed, shows its toast, gets module
            // handling when it is for the account host, and closes the page when its action ends
            // with close.
            H5NativeCallback nativeCb = new H5NativeCallback();
            setShareUrl(url);
            if (nativeCb.handleUrl(url)) {
                nativeCb.showToast(FmWebView.this.getAppContext());

                if (nativeCb.isHost("aq.accounts.example")) {
                    handleH5Callback(nativeCb);
                }

                if (nativeCb.isActionEndingWith("close")) {
                    close();
                }
                return true;
            }

            // Unrecognised URLs keep the default behaviour, so the WebView loads them itself.
            return super.shouldOverrideUrlLoading(view, url);
        }

        // Only successful callbacks act: modules in DEFAULT_MODULES toast, start a safety check
        // and close, modules in EMPTY_ARGS just toast and close, and any other module leaves the
        // page open.
        private void handleH5Callback(H5NativeCallback nativeCb) {
            if (nativeCb.isSuccess()) {
                String module = nativeCb.module;
                if (Toolkits.inArray(module, H5Consts.DEFAULT_MODULES)) {
                    showActionToast(module);
                    AppUtils.startSafetyCheck(null);
                    close();

                } else if (Toolkits.inArray(module, H5Consts.EMPTY_ARGS)) {
                    showActionToast(module);
                    close();
                }
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Certificate errors are allowed to proceed only outside the release environment; in
            // release the load is cancelled.
            if (!AppEnv.isReleaseEnv()) {
                handler.proceed();
            } else {
                handler.cancel();
            }
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
            super.onPageStarted(webView, url, bitmap);
            // Start and finish bracket the progress indicator; finishing also syncs the title, the
            // close item (shown only when there is history to go back to) and the share item.
            getProgress().onProgress();
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            getProgress().onDone(true);
            setTitle2(webView.getTitle());
            updateVisibility(webView.canGoBack());
            updateShareItem();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Load errors end progress as failed, but no dialog or empty view is shown here.
            getProgress().onDone(false);
        }
    };

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(@Nullable Bundle state) {
        // Arguments are read before super.onCreate so url and mascInfo are ready for everything
        // after it. A missing key falls back to getDefaultUrl, and an empty URL shows the
        // forbidden error and keeps mascInfo at NOT_MASC.
        if (getArguments() != null) {
            url = getArguments().getString("_IK_URL", getDefaultUrl());
        }
        if (TextUtils.isEmpty(url)) {
            showForbiddenError();

        } else {
            mascInfo = MASCHelper.parseMascUrl(url);
        }

        super.onCreate(state);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the WebView from its parent and drops the reference, so code running after this
        // sees a null webView.
        WebViewBuilder.removeFromParent(webView);
        webView = null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 305 gates the file chooser: if every permission is granted the chooser
        // opens, otherwise it is cancelled and, when no rationale is to be shown, the
        // permission-denied prompt appears.
        if (requestCode == 305) {
            if (Androids.isAllPermissionsGranted(permissions, grantResults)) {
                chromeClient.launchChooser();
            } else {
                chromeClient.cancelChooser();
                if (!shouldShowRationaleFor(permissions)) {
                    showPermissionDenied(305, permissions);
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle state) {
        super.onViewCreated(view, state);
        // The share item is the only item in the right area, hence index 0.
        shareItem = getMenuItem(MenuItem.Area.RIGHT, 0);
        if (!Androids.isNetConnected(getAppContext())) {
            showNetworkError();
        } else {
            loadContent();
        }

        // The close item starts hidden because there is no history yet; onPageFinished shows it
        // once back navigation is possible.
        updateVisibility(false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getPageName() {
        // Returns a page name for each known module; any other module gives null.
        String module = mascInfo.module;
        if ("passwordSet".equals(module)) {
            return "MobSetPassword";
        } else if ("realNameSet".equals(module)) {
            return "MobSetRealName";
        } else if ("secuEmailSet".equals(module)) {
            return "MobSecureEmail";
        } else if ("accountChange".equals(module)) {
            return "MobChangeMobile";
        } else if ("accountAppeal".equals(module)) {
            return "MobAppeal";
        } else if ("accountLock".equals(module)) {
            return "MobLockAccount";
        } else if ("offAccountAppeal".equals(module)) {
            return "MobUnloginAppeal";
        } else if ("offAccountChange".equals(module)) {
            return "MobUnloginChangeMobile";
        } else if ("offAccountLock".equals(module)) {
            return "MobUnloginLockAccount";
        } else if ("offAccountUnlock".equals(module)) {
            return "MobUnloginUnlockAccount";
        }
        return null;
    }

    /**
     * Set once super.close has run, so the several paths that close the page (dialogs, callbacks,
     * menu) do not close it twice.
     */
    boolean closed;

    /**
     * {@inheritDoc}
     */
    @Override
    public void close() {
        if (closed) {
            return;
        }
        super.close();
        closed = true;
    }

    /**
     * Handle image chooser result
     */
    private void handleImageResult(int resultCode, Intent data) {
        // -1 is the OK result; any other result cancels the chooser. With no intent or with a data
        // URI, that URI (or null) goes straight back; otherwise the bitmap in the "data" extra is
        // saved as a JPEG in the cache directory and its file URI delivered, or on failure a toast
        // is shown and the chooser cancelled.
        if (resultCode == -1) {
            if (data == null || data.getData() != null) { // Picked from gallery, so return the result to chrome
                chromeClient.deliverResult(data == null ? null : data.getData());

            } else {
                // The file name is fixed, so each capture overwrites the previous one.
                File imageFile = new File(getAppContext().getCacheDir(), "h5-img.jpeg");
                if (AppUtils.saveBitmapAsJpeg((Bitmap) data.getExtras().get("data"), imageFile)) {
                    chromeClient.deliverResult(Uri.fromFile(imageFile));

                } else {
                    Androids.shortToast(getAppContext(), "拍摄失败，请重试");
                    chromeClient.cancelChooser();
                }
            }
        } else {
            chromeClient.cancelChooser();
        }
    }

    /**
     * Both the direct and the ticket paths load through here; the URL is passed through Uri
     * parsing and then recorded as the share URL.
     */
    private void loadUrl(String url) {
        webView.loadUrl(Uri.parse(url).toString());

        setShareUrl(url);
    }

    private void setShareUrl(String url) {
        shareHack.setShareUrl(url);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The WebView is built in code, given both clients, handed to onWebViewReady, and inserted
        // at index 0 with match-parent size (-1), so the layout's empty view is drawn above it.
        FrameLayout root = (FrameLayout) inflater.inflate(R.layout.fm_web, container, false);
        webView = WebViewBuilder.createWebView(getActivity());
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(viewClient);
        onWebViewReady(webView);
        WebViewBuilder.addWebView(root, webView, 0, new FrameLayout.LayoutParams(-1, -1));

        // Retrying from the empty view reruns loadContent, including a fresh ticket request.
        emptyViewHelper = new EmptyViewHelper(root.findViewById(R.id.empty_view), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadContent();
            }
        });

        // Created before onViewCreated runs loadContent, so setShareUrl finds it ready.
        shareHack = new WebShare(webView);
        return root;
    }

    @Override
    public void addMenuItems(List<MenuItem> menuItems) {
        // Left area holds back and close icons, with close toggled by updateVisibility; the right
        // area holds only the share text.
        menuItems.add(new MenuItem(MenuItem.Area.LEFT, MenuItem.Type.ICON, R.drawable.ic_menu_back));
        menuItems.add(new MenuItem(MenuItem.Area.LEFT, MenuItem.Type.ICON, R.drawable.menu_close).setItemId(R.id.menu_close));

        // 默认不可见，仅当内容可分享时显示
        menuItems.add(new MenuItem(MenuItem.Area.RIGHT, MenuItem.Type.TEXT, R.string.text_share).setVisibility2(View.GONE));
    }

    /**
     * Does nothing before the close view exists and changes its visibility only when it differs
     * from the wanted state.
     */
    private void updateVisibility(boolean backVisible) {
        View close = findMenuItemView(R.id.menu_close);
        if (close != null) {
            if (backVisible) {
                if (close.getVisibility() != View.VISIBLE) {
                    close.setVisibility(View.VISIBLE);
                }
            } else {
                if (close.getVisibility() == View.VISIBLE) {
                    close.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onMenuItemClick2(MenuItem menuItem) {
        super.onMenuItemClick2(menuItem);
        // The superclass sees every click first; here close ends the page and share opens the
        // share dialog for the current URL.
        if (menuItem.itemId == R.id.menu_close) {
            close();
        } else if (menuItem.resId == R.string.text_share) {
            shareHack.showShareDialog(getActivity());
        }
    }

    /**
     * Hides the empty view and starts progress, then asks the SDK for a web ticket for url using
     * the account's token and a fallback page address. Both callbacks ignore results once the
     * fragment is no longer added.
     */
    private void requestWebTicket(final Account account, final String url) {
        emptyViewHelper.setRootVisibility(View.GONE);
        getProgress().onProgress();
        URSdk.customize("YOUR_PRODUCT_ID", new URSAPICallback() {

            @Override
            public void onError(URSAPI api, int action, int code, int product, String protocol, Object result, Object extra) {
                if (!isAdded()) {
                    return;
                }

                // 422 shows an account-locked dialog and a close-only empty view; 400 reports the
                // token invalid, shows a token error dialog and a close-only empty view; 2002
                // shows the network dialog that closes the page; any other code shows the empty
                // view with its retry action. Progress then ends as failed in every case.
                switch (code) {
                    case 422:
                        HttpErrorDialogCreatorFactory.createCreator(FmWebView.this, new AppSvrAccountError(AppSvrAccountError.MOBILE_ACCOUNT_LOCKED, "", "")).show();

                        showEmptyError(getString(R.string.title_account_locked));
                        break;

                    case 400:
                        AppUtils.notifyTokenInvalid(AccountManager.getCurrentAccount());
                        HttpErrorDialogCreatorFactory.createCreator(FmWebView.this,
                                AppSvrAccountError.createTokenError(AccountManager.getCurrentAccount().getSSN(), ""))
                                .setDialogCloseListener(new HttpErrorDialogCreator.DefaultOnDialogCloseImpl(FmWebView.this))
                                .show();

                        showEmptyError(getString(R.string.title_account_invalid));
                        break;

                    case 2002:
                        showNetworkError();
                        break;

                    default:
                        emptyViewHelper.setRootVisibility(View.VISIBLE);
                        break;
                }

                getProgress().onDone(false);
            }

            @Override
            public void onSuccess(URSAPI api, Object result, Object extra) {
                if (!isAdded()) {
                    return;
                }

                WebTicket debugTicket = (WebTicket) result;
                // The recommended URL's host is replaced before loading, and the empty view is
                // hidden again.
                String retUrl = Toolkits.resetHost(debugTicket.getRecommendUrl(), "accounts.example");
                loadUrl(retUrl);
                emptyViewHelper.setRootVisibility(View.GONE);
            }

        }).disallowInterceptError().build().aquireWebTicket(
                url, "https://aq.accounts.example/ydapp/sorry", null,
                account.getToken()
        );
    }

    /**
     * Fallback when the arguments lack "_IK_URL"; returning null means such a page shows the
     * forbidden error unless a subclass overrides this.
     */
    protected String getDefaultUrl() {
        return null;
    }

    /**
     * Hook called for each created WebView after both clients are set and before it is added to
     * the layout.
     */
    public void onWebViewReady(WebView webView) {}
}
