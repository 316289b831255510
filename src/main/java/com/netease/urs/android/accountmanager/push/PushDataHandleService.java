/*
 * Routes incoming push payloads to the first handler that accepts them, either at once or after
 * the PageAddMobileAccount page starts. The shared INSTANCE holds the handler list, a first-in
 * first-out queue of pending messages and an activity lifecycle callback; register attaches that
 * callback to the Application in the main process, and unregister detaches it. When the app is not
 * running, dispatch launches StartupActivity and queues the message, and the callback drains the
 * queue in arrival order once PageAddMobileAccount starts. When the app is running, dispatch
 * delivers the message or queues it, then brings the current activity back to the front.
 */
package com.netease.urs.android.accountmanager.push;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.netease.urs.android.accountmanager.ActivityLifecycleCallbackAdapter;
import com.netease.urs.android.accountmanager.activity.StartupActivity;
import com.netease.urs.android.accountmanager.base.AppActivity;
import com.netease.urs.android.accountmanager.fragments.account.PageAddMobileAccount;
import com.netease.urs.android.accountmanager.push.datahandler.PushLoginNotifyDataHandler;
import com.netease.urs.android.accountmanager.push.datahandler.PushMessageDataHandler;
import com.netease.urs.android.accountmanager.push.datahandler.PushOpMessageDataHandler;

import java.util.ArrayList;
import java.util.List;

import ray.toolkit.pocketx.ApplicationManager;
import ray.toolkit.pocketx.tool.Androids;

/**
 * 推送消息处理服务
 * <p>
 * 1. 注册监听MainPage的生命周期
 * 2. 处理推送过来的消息
 * </p>
 */
public class PushDataHandleService {

    /**
     * The static register and unregister methods act only on this instance, so its queue and
     * callback are shared by every caller of INSTANCE.
     */
    public static final PushDataHandleService INSTANCE = new PushDataHandleService();
    private static final int STARTING_MODE = 0;
    private static final int RUNNING_MODE = 1;
    private static final Class thisClass = PushDataHandleService.class;
    /**
     * Order matters: findHandler returns the first handler whose canHandle accepts a message, so
     * earlier handlers take precedence over later ones.
     */
    private final List<PushDataHandler> handlers;
    private Application application;
    /**
     * Filled by dispatch while the target page is absent, and emptied oldest first by the
     * lifecycle callback.
     */
    private List<Object> pendingMessages;
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;

    public PushDataHandleService() {
        handlers = new ArrayList<>();
        handlers.add(new PushMessageDataHandler());
        handlers.add(new PushLoginNotifyDataHandler());
        handlers.add(new PushOpMessageDataHandler());
        pendingMessages = new ArrayList<>();
        lifecycleCallbacks = new ActivityLifecycleCallbackAdapter() {
            @Override
            public void onActivityStarted(Activity activity) {
                // Starting any other activity leaves the queue untouched. Each drained message
                // goes through STARTING_MODE, i.e. handleBackground; a message no handler accepts
                // yields null and is removed without being handled.
                if(activity.getClass() == PageAddMobileAccount.class){
                    //先处理Pending的消息
                    Class c = thisClass;
                    while(pendingMessages.size() > 0) {
                        Object message = pendingMessages.remove(0);//按顺序弹出第一个消息
                        PushDataHandler<? super Object> dataHandler = findHandler(message);
                        dispatchToHandler((AppActivity)activity,dataHandler,message, STARTING_MODE);
                    }
                }
            }
        };
    }

    /**
     * Clearing application makes later unregister calls do nothing until register is called again.
     */
    public static void unregister() {
        if(PushDataHandleService.INSTANCE.application != null){
            PushDataHandleService.INSTANCE.application.unregisterActivityLifecycleCallbacks(PushDataHandleService.INSTANCE.lifecycleCallbacks);
            PushDataHandleService.INSTANCE.application = null;
        }
    }

    /**
     * Null messages are skipped, so the queue never holds null.
     */
    private void addPending(Object msg){
        if(msg != null) {
            pendingMessages.add(msg);
        }
    }

    /**
     * Outside the main process nothing is registered, so queued messages are not drained by this
     * callback there.
     */
    public static void register(Application application) {
        if(Androids.isMainProcess(application)){
            PushDataHandleService.INSTANCE.application = application;
            application.registerActivityLifecycleCallbacks(PushDataHandleService.INSTANCE.lifecycleCallbacks);
        }
    }

    /**
     * 重新启动当前页面
     */
    private static void relaunchCurrentActivity(Context context) {
        try {
            Activity currentActivity = ApplicationManager.getCurrentActivity();
            // An AppActivity that is not paused is left as it is; other activities, or a paused
            // AppActivity, are brought forward. Any exception while doing so is swallowed.
            if (currentActivity != null && (!(currentActivity instanceof AppActivity) || ((AppActivity) currentActivity).isPaused())) {
                {
                    Class<?> cls0 = context.getClass();
                    Class cls1 = currentActivity.getClass();
                    long threadId1 = Looper.getMainLooper().getThread().getId();
                    long threadId2 = Thread.currentThread().getId();
                }
                Intent intent = new Intent(context, currentActivity.getClass());
                // NEW_TASK lets a non-activity context such as a receiver's start the activity,
                // and SINGLE_TOP reuses the instance already on top instead of stacking a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                context.startActivity(intent);
            }
        } catch (Exception e) {

        }
    }

    /**
     * 处理推送消息
     *
     * @return STARTED 应用未运行，已启动应用；RESTORED 应用已在运行；
     */
    public synchronized AppState dispatch(Context context, Object msg) {
        // Looked up before the running check, but the result is only used when the app is already
        // running.
        PushDataHandler<? super Object> dataHandler = findHandler(msg);
        // App not running: launch StartupActivity, queue the message and return STARTED without
        // relaunching anything.
        if (!ApplicationManager.isAppRunning()) {
            Intent intent = new Intent(context, StartupActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            context.startActivity(intent);
            //把消息放到pending中，PageAddMobileAccount启动后再进行分发
            addPending(msg);
            return AppState.STARTED;
        } else if (dataHandler != null) {
            Activity mainPage = ApplicationManager.getCurrentActivity();
            // True when the handler is not ready and the current page is not StartupActivity; the
            // message then goes straight to the current AppActivity in foreground mode. A ready
            // handler, or StartupActivity on screen, takes the else branch instead.
            boolean isStarting = !dataHandler.isReady() && mainPage.getClass() != StartupActivity.class;
            if (isStarting) {
                if (ApplicationManager.getCurrentActivity() instanceof AppActivity) {
                    dispatchToHandler((AppActivity) ApplicationManager.getCurrentActivity(), dataHandler, msg, RUNNING_MODE);
                }
            } else {
                //页面还没创建时先缓存消息
                boolean pageAdminNotStartedYet = !ApplicationManager.hasActivity(PageAddMobileAccount.class);
                if (pageAdminNotStartedYet) {
                    addPending(msg);
                } else {
                    PageAddMobileAccount pageAdmin = ApplicationManager.find(PageAddMobileAccount.class);
                    if (pageAdmin != null) {
                        dispatchToHandler(pageAdmin, dataHandler, msg, RUNNING_MODE);
                    } else {
                        // The page is listed but cannot be fetched, so the user is told by toast
                        // to open the message list instead.
                        Androids.shortToast(ApplicationManager.getApplicationContext(), "启动消息失败，请进入消息列表查看");
                    }
                }
            }
        }

        // Every running-app path ends here, including when no handler matched, so RESTORED is
        // returned whether or not the message was handled.
        relaunchCurrentActivity(context);
        return AppState.RESTORED;
    }

    /**
     * STARTING_MODE calls handleBackground and RUNNING_MODE calls handleForeground. Any other
     * mode, or a null handler, does nothing.
     */
    private void dispatchToHandler(AppActivity page, PushDataHandler<? super Object> dataHandler, Object msg, int mode) {
        if (dataHandler != null) {
            {
                Object[] objs = new Object[]{dataHandler.getClass().getSimpleName(), mode == STARTING_MODE ? "MainPageStarting": "MainPageRunning"};
            }
            switch (mode) {
                case STARTING_MODE:
                    dataHandler.handleBackground(page, msg);
                    break;
                case RUNNING_MODE:
                    dataHandler.handleForeground(page, msg);
                    break;
            }
        }
    }

    /**
     * 根据msg找出对应的PushDataHandler
     */
    private PushDataHandler<? super Object> findHandler(Object msg) {
        // Linear scan in list order; returns null when no handler accepts the message.
        for (PushDataHandler dataHandler : handlers) {
            if (dataHandler.canHandle(msg)) {
                return dataHandler;
            }
        }
        return null;
    }

    /**
     * Result of dispatch; PushNotificationBroadcastReceiver shows its lock-screen hints only for
     * RESTORED.
     */
    public enum AppState {
        STARTED, //应用未运行，已启动应用
        RESTORED //恢复前台
    }

    /**
     * isReady chooses the path in dispatch, canHandle drives findHandler, handleBackground
     * receives messages queued during startup, and handleForeground receives those delivered while
     * the app runs.
     */
    public interface PushDataHandler<T> {
        boolean isReady();

        boolean canHandle(@NonNull Object msg);

        void handleBackground(@NonNull AppActivity mainPage, @NonNull T msg);

        void handleForeground(@NonNull AppActivity mainPage, @NonNull T msg);
    }
}
