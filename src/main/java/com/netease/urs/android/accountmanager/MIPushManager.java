/*
 * Registers the app with the Mi Push service and sets its alias to the cached utid, all through
 * one static instance. initialize builds that instance unless one already exists for the same
 * application context, and replaces an instance tied to another context. Registration happens at
 * once when a utid is cached. Otherwise the instance subscribes to the event bus, registers when
 * SDK_INIT_COMPLETE arrives, then unsubscribes. The two schedule methods share one delayTask slot,
 * so scheduling either one cancels whatever the other left pending.
 */
package com.netease.urs.android.accountmanager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.netease.urs.android.accountmanager.library.event.AppEvent;
import com.netease.urs.android.accountmanager.library.event.CommonEvent;
import com.netease.urs.android.accountmanager.tools.AppUtils;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.greenrobot.eventbus.Subscribe;

import ray.toolkit.pocketx.tool.DelayTask;

public class MIPushManager {

    public static final String PUSH_LABEL = "推送";

    private static MIPushManager instance;

    private Context context;
    private DelayTask delayTask;

    public static void initialize(final Context context) {
        if (isInitialized(context)) {
            return;
        }
        if (instance != null) {
            instance.clearInstance();
        }
        instance = new MIPushManager(context);
    }

    private MIPushManager(Context context) {
        // Keeps the application context, so the static instance holds no activity and
        // isInitialized can compare it with a caller's getApplicationContext().
        this.context = context.getApplicationContext();
        //已有utid时直接注册推送，否则等待SDK初始化完成后再注册
        String utid = AppUtils.getCachedUtid();
        if (!TextUtils.isEmpty(utid)) {
            registerPush();
        } else {
            AppUtils.registerToBus(this);
        }
    }

    private String getAlias() {
        return AppUtils.getCachedUtid();
    }

    public void clearInstance() {
        instance = null;
    }

    public static MIPushManager getInstance() {
        return instance;
    }

    public void applyAlias() {
        //设置别名
        MiPushClient.setAlias(context, getAlias(), null);
    }

    public void scheduleSetAlias(long delay) {
        if (delayTask != null) {
            delayTask.cancel();
        }
        delayTask = new DelayTask(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                //设置别名
                applyAlias();
                // Clears the slot once the task has fired, so a later schedule call has nothing to
                // cancel.
                delayTask = null;
                return true;
            }
        }).schedule(delay);
    }

    public void registerPush() {
        // 初始化push推送服务
        MiPushClient.registerPush(context, "YOUR_MI_PUSH_APP_ID", "YOUR_MI_PUSH_APP_KEY");
    }

    public void scheduleRegisterPush(long delay) {
        if (delayTask != null) {
            delayTask.cancel();
        }
        delayTask = new DelayTask(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                //注册推送
                registerPush();
                delayTask = null;
                return true;
            }
        }).schedule(delay);
    }

    @Subscribe
    public final void onEvent(CommonEvent event) {
        if (event.appEvent == AppEvent.SDK_INIT_COMPLETE) {
            //注册推送
            registerPush();
            AppUtils.unregisterFromBus(this);
        }
    }


    /**
     * A null context matches any existing instance; otherwise the instance must hold that
     * context's application context, compared by reference.
     */
    public static boolean isInitialized(Context context) {
        return instance != null && instance.context != null && (context == null || instance.context == context
                .getApplicationContext());
    }
}
