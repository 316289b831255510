/*
 * Receives callbacks from the Xiaomi push SDK. A pass-through message is turned into a PushMessage
 * and handed to the PushHandler registered for its push type. Notification and plain message
 * callbacks are only traced. Command results update cached fields (registration id, alias,
 * account, topic, accept-time window) when they succeed. Failed register and set-alias commands
 * are retried through ActivityTracker after 5000 ms, and each command result ends in one trace
 * line.
 */
package com.netease.urs.android.accountmanager;

import android.content.Context;
import android.support.annotation.Keep;

import com.netease.urs.android.accountmanager.library.exception.PushException;
import com.netease.urs.android.accountmanager.library.push.PushMessage;
import com.netease.urs.android.accountmanager.tools.push_handler.PushHandler;
import com.netease.urs.android.accountmanager.tools.push_handler.PushHandlers;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.Arrays;
import java.util.List;

import ray.toolkit.pocketx.tool.Androids;
import ray.toolkit.pocketx.tool.XTrace;

@Keep
public class URSPushMessageReceiver extends PushMessageReceiver {
    static final String TAG = "推送";
    /**
     * These fields are written only by successful command results in onCommandResult and are read
     * here only to build log text.
     */
    private String mRegId;
    private String mAlias;
    private String mAccount;
    private String mTopic;
    private String mStartTime;
    private String mEndTime;

    @Override
    public synchronized void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        super.onReceivePassThroughMessage(context, message);
        XTrace.p(TAG, "onReceivePassThroughMessage:%s", message);
        try {
            PushMessage pushMessage = PushMessage.from(message);
            // A null handler means no handler exists for this push type; the PushException thrown
            // below is then logged by the catch.
            PushHandler pushHandler = PushHandlers.getHandler(pushMessage.getPushType());
            if (pushHandler != null) {
                // Handlers take a list, so the single message is wrapped in a one-element list.
                pushHandler.handle(context, Arrays.asList(pushMessage));
                XTrace.p(TAG, pushMessage);
            } else {
                throw new PushException(message.getMessageId(), "Can not find the push handler \n" + message);
            }
        } catch (Exception e) {
            // failures are logged
            Logger.error(TAG, "Handle push message failed:%s", e);
        }
    }


    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        super.onNotificationMessageClicked(context, message);
        XTrace.p(TAG, "onNotificationMessageClicked:%s", message);
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        super.onNotificationMessageArrived(context, message);
        XTrace.p(TAG, "onNotificationMessageArrived:%s", message);
    }

    @Override
    public void onReceiveMessage(Context context, MiPushMessage message) {
        super.onReceiveMessage(context, message);
        XTrace.p(TAG, "onReceiveMessage:pid[%s], isMainProcess[%s]\n%s",
                android.os.Process.myPid(), Androids.isMainProcess(context), message);
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        super.onReceiveRegisterResult(context, message);
        XTrace.p(TAG, "onReceiveRegisterResult:%s", message);
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        super.onCommandResult(context, message);
        XTrace.p(TAG, "onCommandResult:%s, %s, %s", message, android.os.Process.myPid(), Androids.isMainProcess(context));
        // When the tracker is not ready the result is dropped: no field is updated and no retry is
        // scheduled.
        if (!ActivityTracker.isReady(context)) {
            XTrace.p(TAG,"PushManager Not Ready");
            Logger.error(TAG,"PushManager Not Ready");
            return;
        }
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // Arguments may be null or shorter than needed, and a missing argument becomes null; for
        // accept-time the two arguments are the start and end times.
        String cmdArg1 = arguments !=null && arguments.size() > 0 ? arguments.get(0) : null;
        String cmdArg2 = arguments != null && arguments.size() > 1 ? arguments.get(1) : null;
        String log;
        String logArg;
        if ("register".equals(command)) {
            // In every branch a result code of 0 means success; anything else logs the reason.
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
                log = "注册成功:%s";
                logArg = mRegId;
                // Success is reported to the tracker, while a failure retries registration after
                // 5000 ms.
                ActivityTracker.getInstance().onRegistered();
            } else {
                log = "注册失败:%s";
                ActivityTracker.getInstance().retryRegister(5000);
                Logger.error(TAG,"Register failed:%s", message.getReason());
                logArg = message.getReason();
            }
        } else if ("set-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAlias = cmdArg1;
                log = "设置Alias成功：%s";
                logArg = mAlias;
            } else {
                // On a failed set-alias the reason itself becomes the format string, with an empty
                // argument.
                log = message.getReason();
                ActivityTracker.getInstance().retrySetAlias(5000);
                Logger.error(TAG, "Set alias failed:%s", message.getReason());
                logArg = "";
            }
        } else if ("unset-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAlias = cmdArg1;
                log = "清除Alias成功：%s";
                logArg = mAlias;
            } else {
                log = "清除Alias失败:%s";
                logArg = message.getReason();
            }
        } else if ("set-account".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAccount = cmdArg1;
                log = "设置帐号成功:%s";
                logArg = mAccount;
            } else {
                log = "设置帐号失败:%s";
                logArg = message.getReason();
            }
        } else if ("unset-account".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAccount = cmdArg1;
                log = "注销帐号成功:%s";
                logArg = mAccount;
            } else {
                log = "注销帐号失败:%s";
                logArg = message.getReason();
            }
        } else if ("subscribe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1;
                log = "订阅主题成功:%s";
                logArg = mTopic;
            } else {
                log = "订阅主题失败:%s";
                logArg = message.getReason();
            }
        } else if ("unsubscibe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1;
                log = "取消订阅主题成功:%s";
                logArg = mTopic;
            } else {
                log = "取消订阅主题失败:%s";
                logArg = message.getReason();
            }
        } else if ("accept-time".equals(command)) {
            if (message.getResultCode() == 0L) {
                mStartTime = cmdArg1;
                mEndTime = cmdArg2;
                // The whole message is built here, so the argument passed to the trace is empty.
                log = "设置接收时间成功:" + mStartTime + "-" + mEndTime;
                logArg = "";
            } else {
                log = "设置接收时间失败:%s";
                logArg = message.getReason();
            }
        } else {
            // A command not listed above is traced with only its reason.
            log = message.getReason();
            logArg = "";
        }
        // Each branch sets a format and one argument, and a single trace call prints them.
        XTrace.p(TAG, log, logArg);
    }
}
