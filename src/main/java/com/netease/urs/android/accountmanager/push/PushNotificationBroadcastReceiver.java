/*
 * Packs a push payload into a broadcast Intent and, on receipt, unpacks it and passes it to
 * PushDataHandleService.INSTANCE.dispatch. Both createIntent overloads funnel into
 * buildPushIntent, which stores the type under _IK_PUSH_TYPE and the payload under _IK_EXTRA_DATA;
 * extractPushData reads that same key back. After dispatch returns RESTORED for a Message or
 * PushLoginInfo, onReceive shows a toast if the pattern lock or login confirmation screen is in
 * front. handleLegacyMessage reads a Message from the _IK_MESSAGE extra and routes it through app
 * events or launch-intent extras instead of the service.
 */
package com.netease.urs.android.accountmanager.push;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;

import com.netease.urs.android.accountmanager.activity.LoginConfirmActivity;
import com.netease.urs.android.accountmanager.activity.PatternVerifyActivity;
import com.netease.urs.android.accountmanager.activity.StartupActivity;
import com.netease.urs.android.accountmanager.base.AppActivity;
import com.netease.urs.android.accountmanager.fragments.account.PageAddMobileAccount;
import com.netease.urs.android.accountmanager.fragments.message.FmMessageList;
import com.netease.urs.android.accountmanager.library.event.AppEvent;
import com.netease.urs.android.accountmanager.library.event.CommonEvent;
import com.netease.urs.android.accountmanager.library.event.NotifyEvent;
import com.netease.urs.android.accountmanager.library.push.PushLoginInfo;
import com.netease.urs.android.accountmanager.tools.AppUtils;

import java.io.Serializable;

import ray.toolkit.pocketx.ApplicationManager;
import ray.toolkit.pocketx.tool.Androids;

/**
 * 推送广播接收器
 * <p>
 * 提供创建广播Intent的方法
 * </p>
 */
public class PushNotificationBroadcastReceiver extends BroadcastReceiver {

    /**
     * The two overloads restrict callers at compile time to Parcelable or Serializable payloads,
     * which are the two forms buildPushIntent can store.
     */
    public static Intent createIntent(int type, Parcelable msg) {
        return buildPushIntent(type, msg);
    }

    public static Intent createIntent(int type, Serializable msg) {
        return buildPushIntent(type, msg);
    }

    /**
     * A null msg fails at getClass before any Intent is built, so callers must pass a payload.
     */
    private static Intent buildPushIntent(int type, Object msg) {
        {
            Object[] objs = new Object[]{msg.getClass().getSimpleName()};
        }
        Intent intent = new Intent("com.netease.urs.android.accountmanager.PUSH_NOTIFICATION");
        intent.putExtra("_IK_PUSH_TYPE", type);
        // Parcelable is checked first, so an object implementing both interfaces is stored as a
        // Parcelable.
        if(msg instanceof Parcelable){
            intent.putExtra("_IK_EXTRA_DATA", (Parcelable) msg);
        }else if(msg instanceof Serializable){
            intent.putExtra("_IK_EXTRA_DATA", (Serializable) msg);
        }else{
            throw new RuntimeException("Can not put " + msg + " into intent");
        }
        return intent;
    }

    private boolean isSupportedPush(Object msg){
        // Exact class comparison, so a subclass of Message or PushLoginInfo does not count as
        // supported.
        return msg.getClass() == com.netease.urs.android.accountmanager.library.Message.class || msg.getClass() == PushLoginInfo.class;
    }
    /**
     * 从Intent中取出推送数据，Key为_IK_EXTRA_DATA
     */
    private Object extractPushData(Intent intent){
        // The Serializable read is tried first; when the stored extra is not Serializable this
        // read yields null and the Parcelable read takes over.
        Object msg = intent.getSerializableExtra("_IK_EXTRA_DATA");
        if(msg == null){
            msg = intent.getParcelableExtra("_IK_EXTRA_DATA");
        }
        return msg;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        Object msg = extractPushData(intent);
        // An intent with no payload is ignored and dispatch is never called.
        if(msg != null) {
            PushDataHandleService.AppState state = PushDataHandleService.INSTANCE.dispatch(context, msg);
            // No hint is shown when dispatch returned STARTED, or when there is no current
            // activity, since cls1 is then null and matches neither screen.
            if (isSupportedPush(msg) && state == PushDataHandleService.AppState.RESTORED) {
                Activity currentActivity = ApplicationManager.getCurrentActivity();
                Class<?> cls1 = currentActivity == null ? null : currentActivity.getClass();
                if (cls1 == PatternVerifyActivity.class) {
                    Androids.shortToast(context, "请解锁后再查看通知");
                } else if (cls1 == LoginConfirmActivity.class) {
                    Androids.shortToast(context, "请操作登录保护后再查看通知");
                }
            }
        }
    }

    @Deprecated
    public void handleLegacyMessage(Context context, Intent intent){
        com.netease.urs.android.accountmanager.library.Message message = (com.netease.urs.android.accountmanager.library.Message) intent.getSerializableExtra("_IK_MESSAGE");
        // A missing or absent _IK_MESSAGE extra makes this method do nothing.
        if (message != null) {
            // With no activities open, the message travels to StartupActivity in the
            // _IK_PASSING_THROUGH_MSG extra instead of being posted as an event.
            if (ApplicationManager.activitySize() == 0) {
                Intent i = new Intent(context, StartupActivity.class);
                i.putExtra("_IK_PASSING_THROUGH_MSG", message);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addCategory(Intent.CATEGORY_LAUNCHER);
                context.startActivity(i);
            } else {
                if (ApplicationManager.hasActivity(PageAddMobileAccount.class)) {
                    PageAddMobileAccount pageAdmin = ApplicationManager.find(PageAddMobileAccount.class);
                    if (pageAdmin != null) {
                        // If the message list fragment is already in the page's navigation, a
                        // NotifyEvent is posted; otherwise a SHOW_MESSAGE event asks for the
                        // message to be shown.
                        if (pageAdmin.getFragmentNav().hasFragmentOfClass(FmMessageList.class)) {
                            AppUtils.postEvent(new NotifyEvent(2, message));
                        } else {
                            AppUtils.postEvent(new CommonEvent(AppEvent.SHOW_MESSAGE, message));
                        }
                    } else {
                        Androids.shortToast(ApplicationManager.getApplicationContext(), "启动消息失败，请进入消息列表查看");
                    }
                    // The hints are shown after the event is posted, so the message is delivered
                    // even while a lock or confirmation screen covers the page.
                    Activity currentActivity = ApplicationManager.getCurrentActivity();
                    if (currentActivity instanceof PatternVerifyActivity) {
                        Androids.shortToast(currentActivity, "请解锁后查看消息");
                    } else if (currentActivity instanceof LoginConfirmActivity) {
                        Androids.shortToast(currentActivity, "请操作登录保护后查看消息");
                    }
                } else {
                    Activity currentActivity = ApplicationManager.getCurrentActivity();
                    // Without PageAddMobileAccount, the message is attached to the current
                    // activity's launching intent under the same key that StartupActivity
                    // receives.
                    currentActivity.getIntent().putExtra("_IK_PASSING_THROUGH_MSG", message);
                    if (currentActivity instanceof PatternVerifyActivity) {
                        Androids.shortToast(currentActivity, "请解锁查看消息");
                    }
                }
                // Both running-app branches end by bringing the current activity back to the
                // front.
                restartActivity(context, ApplicationManager.getCurrentActivity());
            }
        }
    }

    private void restartActivity(Context context, Activity currentActivity) {
        // A null activity is skipped; otherwise the same rule as in PushDataHandleService applies:
        // only a non-AppActivity or a paused AppActivity is relaunched, and exceptions are
        // swallowed.
        if (currentActivity != null) {
            try {
                if (!(currentActivity instanceof AppActivity) || ((AppActivity) currentActivity).isPaused()) {
                    {
                        Class<?> cls0 = context.getClass();
                        Class cls1 = currentActivity.getClass();
                        long threadId1 = Looper.getMainLooper().getThread().getId();
                        long threadId2 = Thread.currentThread().getId();
                    }
                    Intent i = new Intent(context, currentActivity.getClass());
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    i.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                    i.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
                    i.addCategory(Intent.CATEGORY_LAUNCHER);
                    context.startActivity(i);
                }
            } catch (Exception e) {

            }
        }
    }

}
