/*
 * Helps with the mobile security center web modules. It opens a module page through the login SDK,
 * builds and recognises its URLs, and runs JavaScript inside a WebView. openMascModule decides
 * whether the account token is sent. openMascModuleWithToken asks the SDK for a page URL
 * asynchronously and, on success, starts FmWebView with it. parseMascUrl reads the module and
 * token presence back from a URL on the security center host, and returns the shared NOT_MASC
 * value for anything else.
 */
package com.netease.urs.android.accountmanager.tools;

import android.content.Intent;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.webkit.WebView;

import com.netease.am.util.Commons;
import com.netease.loginapi.URSdk;
import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPICallback;
import com.netease.loginapi.expose.vo.MobileSecureCenter;
import com.netease.loginapi.expose.vo.MobileSecureCenterUrlConfig;
import com.netease.urs.android.accountmanager.base.AppFragment;
import com.netease.urs.android.accountmanager.constants.Const;
import com.netease.urs.android.accountmanager.fragments.FmWebView;
import com.netease.urs.android.accountmanager.library.Account;
import com.netease.urs.android.accountmanager.library.AccountManager;
import com.netease.urs.android.accountmanager.library.H5Consts;

import java.net.URL;
import java.util.Map;

import ray.toolkit.pocketx.tool.Toolkits;

public class MASCHelper implements H5Consts, Const {
    /**
     * For these module names openMascModule sends no token. All other modules get the selected
     * account's token.
     */
    static String[] OFF_ACCOUNT_MODULES = new String[]{
            "offAccountAppeal",
            "offAccountChange",
            "offAccountLock",
            "offAccountUnlock",
    };

    public static void openMascModule(final AppFragment parent, String module) {
        openMascModuleWithToken(parent, module, !Toolkits.inArray(module, OFF_ACCOUNT_MODULES));
    }

    public static void openMascModuleWithToken(final AppFragment fragment, String module, boolean withToken) {
        Account account = AccountManager.getInstance().getSelectedAccount();
        // Any exception while setting up the request, including reading the token, is swallowed,
        // and nothing opens.
        try {
            URSdk.attach("YOUR_PRODUCT_ID", new URSAPICallback() {

                @Override
                public void onError(URSAPI ursapi, int error, int subError, int thirdError, String thirdDesc, Object who, Object object) {

                }

                @Override
                public void onSuccess(URSAPI ursapi, Object result1, Object w) {
                    // The result is cast to MobileSecureCenter, and its URL reaches FmWebView
                    // through the "_IK_URL" extra.
                    String url = ((MobileSecureCenter) result1).getUrl();
                    Intent intent = AppUtils.createFragmentIntentWithFlags(fragment, FmWebView.class);
                    intent.putExtra("_IK_URL", url);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    fragment.startFragment(intent);
                }
            }).acquireMobileSecureCenterUrl(MobileSecureCenterUrlConfig.fromLoginModule(module, withToken ? account.getToken() : null));
        } catch (Exception e) {
        }
    }


    public static String buildMascUrl(String module) {
        // The module name is inserted as given, followed by the configuration id from UrsHelper.
        return String.format("https://aq.accounts.example/ydapp/appin?module=%s&id=%s", module, UrsHelper.getConfigId());
    }

    public static void callJavascript(final WebView wv, final String functionName, String... args) {
        // Arguments are joined with commas exactly as given, so string arguments must already
        // carry their quotes. For example, ("f", "1", "'a'") gives "javascript:f(1,'a')", and a
        // null array gives "f()".
        final String cmd = "javascript:" + functionName + "(" + (args == null ? "" : Toolkits.concat(",", args)) + ")";
        // loadUrl is called on the main thread. Calls from other threads are posted to the view's
        // message queue.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            wv.post(new Runnable() {
                @Override
                public void run() {
                    wv.loadUrl(cmd);
                }
            });
        } else {
            wv.loadUrl(cmd);
        }
    }

    public static class Info {
        public String module;
        public boolean hasToken;
        /**
         * A shared sentinel that toString recognises by identity. parseMascUrl returns it for any
         * URL it does not accept.
         */
        public static Info NOT_MASC = new Info(null, false);

        @Override
        public String toString() {
            return this == NOT_MASC ? "Not MASC url" : "Module:" + module + " HasToken:" + hasToken;
        }

        private Info(String module, boolean hasToken) {
            this.hasToken = hasToken;
            this.module = module;
        }
    }

    @NonNull
    public static Info parseMascUrl(String url) {
        try {
            URL mascUrl = new URL(url);
            if ("aq.accounts.example".equals(mascUrl.getHost())) {
                String query = mascUrl.getQuery();
                Map<String, String> queries = Commons.parseURLQueryParam(query);
                String module = queries.get("module");
                return new Info(module, !TextUtils.isEmpty(queries.get("params")));
            }
        } catch (Exception ignored) {
        }
        return Info.NOT_MASC;
    }
}
