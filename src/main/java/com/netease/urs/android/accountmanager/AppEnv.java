package com.netease.urs.android.accountmanager;

import android.content.Context;
import android.text.TextUtils;

import com.netease.am.expose.URSException;
import com.netease.am.http.AsyncCommsBuilder;
import com.netease.urs.android.accountmanager.constants.AMConstants;
import com.netease.urs.android.accountmanager.library.AccountManager;
import com.netease.urs.android.accountmanager.library.event.AppEvent;
import com.netease.urs.android.accountmanager.library.event.CommonEvent;
import com.netease.urs.android.accountmanager.library.req.ReqEmpty;
import com.netease.urs.android.accountmanager.model.AppBanners;
import com.netease.urs.android.accountmanager.model.AppProperties;
import com.netease.urs.android.accountmanager.tools.AppUtils;
import com.netease.urs.android.accountmanager.tools.Http;
import com.netease.urs.android.accountmanager.tools.http.AsyncHttpCallback;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import ray.toolkit.pocketx.ApplicationManager;

/**
 * The build's environment and the server setting.
 */
public class AppEnv {

    public static final int ENV_DEBUG = 0;
    public static final int ENV_PREVIEW = 1;
    public static final int ENV_RELEASE = 2;

    /**
     * This build is a release build.
     */
    private static final int ENV = ENV_RELEASE;
    private static final String CHANNEL = "urs";
    /**
     * System property that overrides R.string.server_url for runs and tests.
     */
    public static final String SERVER_PROPERTY = "urs.server";

    /**
     * The app server's switches and the tool tab's banners, as last fetched.
     */
    private static AppProperties appProperties = new AppProperties();
    public static List<AppBanners.Banner> banners = new ArrayList<>();

    public static boolean isOneClickLogin() {
        return appProperties.isOneClickLoginEnabled();
    }

    public static boolean isLoginProtectTopbar() {
        return appProperties.isLoginProtectToolboxTopBarDisplay();
    }

    public static boolean isLoginProtectGroup() {
        return appProperties.isLoginProtectToolboxFunctionDisplay();
    }

    public static void fetchAppProperties() {
        fetch(AppProperties.class, AMConstants.API.configPath);
    }

    public static void fetchBanners() {
        fetch(AppBanners.class, AMConstants.API.bannerPath);
    }

    /**
     * Errors keep what was fetched before. What arrives has the tools tab build its groups again
     * for the active account.
     */
    private static void fetch(Class<?> type, String path) {
        Http.newAsyncBuilder(new AsyncHttpCallback() {
            @Override
            public void onError(URSException e, AsyncCommsBuilder comms, int callbackType, Object attachment) {
            }

            @Override
            public void onSuccess(Object result, AsyncCommsBuilder comms, int callbackType, Object attachment) {
                if (result instanceof AppProperties) {
                    appProperties = (AppProperties) result;
                } else if (result instanceof AppBanners) {
                    banners = ((AppBanners) result).getBanners();
                }
                AppUtils.postEvent(new CommonEvent(AppEvent.PAGE_TOOL_REFRESH, AccountManager.getInstance().getActiveAccount()));
            }
        }).parallel().notInterruptCallback().want(type).post(path, new ReqEmpty());
    }

    public static boolean isDebugEnv() {
        return ENV == ENV_DEBUG;
    }

    public static boolean isPreviewEnv() {
        return ENV == ENV_PREVIEW;
    }

    public static boolean isReleaseEnv() {
        return ENV == ENV_RELEASE;
    }

    public static boolean isOfflineMode() {
        return ENV != ENV_RELEASE;
    }

    /**
     * Whether pages answer themselves with their canned replies instead of asking the server: never
     * in this build, whose server in runs is the stand-in.
     */
    public static boolean isMockServer() {
        return false;
    }

    public static String getChannel() {
        return CHANNEL;
    }

    /**
     * The server that every host the app and its SDK name is pointed at, as scheme://host[:port];
     * null keeps the hosts given in the code.
     */
    public static String getServerUrl() {
        String url = System.getProperty(SERVER_PROPERTY);
        if (TextUtils.isEmpty(url)) {
            Context context = ApplicationManager.getApplicationContext();
            url = context == null ? null : context.getString(R.string.server_url);
        }
        return TextUtils.isEmpty(url) ? null : url;
    }

    /**
     * The url with its scheme and host (and port) replaced by the server setting's, when set.
     */
    public static String serverUrl(String url) {
        String server = getServerUrl();
        return server == null ? url : server + url.replaceFirst("^\\w+://[^/]*", "");
    }

    /**
     * The server setting's host and port, or the given host when not set.
     */
    public static String serverAuthority(String host) {
        String server = getServerUrl();
        return server == null ? host : URI.create(server).getAuthority();
    }

    /**
     * The server setting's host, or the given host when not set.
     */
    public static String serverHost(String host) {
        String server = getServerUrl();
        return server == null ? host : URI.create(server).getHost();
    }
}
