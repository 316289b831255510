package com.netease.urs.android.accountmanager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.netease.loginapi.NEConfig;
import com.netease.loginapi.SDKManager;
import com.netease.loginapi.URSdk;
import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPICallback;
import com.netease.urs.android.accountmanager.library.event.ActivityEvent;
import com.netease.urs.android.accountmanager.library.event.AppEvent;
import com.netease.urs.android.accountmanager.library.event.CommonEvent;
import com.netease.urs.android.accountmanager.push.PushDataHandleService;
import com.netease.urs.android.accountmanager.sdk.SdkConfig;
import com.netease.urs.android.accountmanager.sdk.SdkManager;
import com.netease.urs.android.accountmanager.sdk.WildcardErrorHandler;
import com.netease.urs.android.accountmanager.sdk.impl.WXSdk;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.greenrobot.eventbus.EventBus;

import java.security.Security;

import ray.toolkit.pocketx.ApplicationManager;

/**
 * The Application: holds the app's event bus, reports activity lifecycles to ApplicationManager
 * and, as ActivityEvents, on the bus, and creates the login SDK (posting SDK_INIT_COMPLETE once it
 * has its app id) and the WeChat SDK that wxapi.WXEntryActivity uses.
 */
public class App extends Application {

    /**
     * The login SDK's product; some pages name it "YOUR_PRODUCT_ID", the debug screens
     * "PRODUCT_ID_PLACEHOLDER".
     */
    public static final String SDK_PRODUCT = "ursapp_client";

    private static App instance;
    private static final EventBus defaultEventBus = new EventBus();

    public static App getInstance() {
        return instance;
    }

    public static EventBus getDefaultEventBus() {
        return defaultEventBus;
    }

    public void postEvent(CommonEvent event) {
        defaultEventBus.post(event);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ApplicationManager.onApplicationCreate(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbackAdapter() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                ApplicationManager.onActivityCreate(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                ApplicationManager.onActivityResume(activity);
                defaultEventBus.post(new ActivityEvent(activity, ActivityLifecycle.OnResume));
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                ApplicationManager.onActivityDestroy(activity);
                defaultEventBus.post(new ActivityEvent(activity, ActivityLifecycle.OnDestroy));
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                defaultEventBus.post(new ActivityEvent(activity, ActivityLifecycle.OnSaveInstanceState));
            }
        });
        PushDataHandleService.register(this);
        createLoginSdk();
        SdkManager.register(new WXSdk(this, new SdkConfig(getString(R.string.wechat_app_id))));
    }

    /**
     * Creates the login SDK for the product, with this project's key files (assets), under each
     * name the pages use, and starts its init. BouncyCastle gives a JVM host the RSA/None and
     * AES/PKCS7Padding ciphers that Android has.
     */
    private void createLoginSdk() {
        Security.addProvider(new BouncyCastleProvider());
        NEConfig config = new NEConfig.NEConfigBuilder()
                .product(SDK_PRODUCT)
                .setUrsServerPublicDatPath("urs_server_public.dat")
                .setUrsClientPrivateDatPath("urs_client_private.dat")
                .setAppSign("security-test-sign-1")
                .setHttpDnsEnable(AppEnv.getServerUrl() == null)
                .build();
        URSdk.createAPI(this, AppEnv.isDebugEnv(), config);
        for (String alias : new String[]{"YOUR_PRODUCT_ID", "PRODUCT_ID_PLACEHOLDER"}) {
            URSdk.instances.put(alias, URSdk.instances.get(SDK_PRODUCT));
            SDKManager.getInstance(alias).init(this, AppEnv.isDebugEnv(), config);
        }
        URSdk.addGlobalErrorHandler(new WildcardErrorHandler());
        // Push registration waits for the SDK's app id (MIPushManager).
        URSdk.customize(SDK_PRODUCT, new URSAPICallback() {
            @Override
            public void onSuccess(URSAPI api, Object data, Object tag) {
                postEvent(new CommonEvent(AppEvent.SDK_INIT_COMPLETE));
            }

            @Override
            public void onError(URSAPI api, int type, int code, int subCode, String msg, Object data, Object tag) {
            }
        }).build().requestInitMobApp();
    }
}
