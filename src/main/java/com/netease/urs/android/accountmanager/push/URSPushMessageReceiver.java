/*
 * Receives callbacks from the MiPush SDK and turns them into app actions. Command results record
 * the latest registration id, alias, account, topic and accept-time window in this instance's
 * fields. A failed register or set-alias is retried by MIPushManager after 5 seconds, and a
 * successful register triggers applyAlias, so the alias is set only once a registration id exists.
 * A clicked notification becomes an OpMessage dispatched through PushDataHandleService, and a
 * pass-through message is parsed into a PushMessage and handed to the handler picked by its push
 * type. The remaining callbacks only call super.
 */
package com.netease.urs.android.accountmanager.push;

import android.content.Context;
import android.support.annotation.Keep;

import com.netease.urs.android.accountmanager.MIPushManager;
import com.netease.urs.android.accountmanager.Tracker;
import com.netease.urs.android.accountmanager.library.OpMessage;
import com.netease.urs.android.accountmanager.library.exception.PushException;
import com.netease.urs.android.accountmanager.library.push.PushMessage;
import com.netease.urs.android.accountmanager.push.eventhandler.PushEventHandler;
import com.netease.urs.android.accountmanager.push.eventhandler.PushHandlerPicker;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.Arrays;
import java.util.List;

import ray.toolkit.pocketx.tool.Androids;

@Keep
public class URSPushMessageReceiver extends PushMessageReceiver {
    static final String TAG = "推送";
    private String mRegId;
    private String mAlias;
    private String mAccount;
    private String mTopic;
    private String mStartTime;
    private String mEndTime;

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        super.onCommandResult(context, message);
        {
            Object[] logs = new Object[]{message, android.os.Process.myPid(), Androids.isMainProcess(context)};
        }
        // When MIPushManager is not initialized for this context, the command result is only
        // logged as an error: nothing is stored and no retry is scheduled.
        if (!MIPushManager.isInitialized(context)) {
            Tracker.logErrorMessage(TAG, "PushManager Not Ready");
            return;
        }
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // Short argument lists give null rather than an exception: an empty list leaves both null,
        // and a one-element list leaves only cmdArg2 null.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        String log = "";
        if ("register".equals(command)) {
            // A result code of 0 means success; any other code is treated as failure.
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
                log = mRegId;
                MIPushManager.getInstance().applyAlias();
            } else {
                //注册失败，5秒后重试
                MIPushManager.getInstance().scheduleRegisterPush(5 * 1000);
                Tracker.logErrorMessage(TAG, "Register failed:%s", message.getReason());
                log = message.getReason();
            }

        } else if ("set-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAlias = cmdArg1;
                log = mAlias;
            } else {
                String reason = message.getReason();
                // Set-alias retries after the same 5000 ms delay, while the failures of the
                // commands below only record the reason and are never retried.
                MIPushManager.getInstance().scheduleSetAlias(5 * 1000);
                Tracker.logErrorMessage(TAG, "Set alias failed:%s", message.getReason());
            }
        } else if ("unset-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                // A successful unset-alias stores its argument in mAlias, just as set-alias does;
                // the account and topic branches below follow the same pattern.
                mAlias = cmdArg1;
                log = mAlias;
            } else {
                log = message.getReason();
            }
        } else if ("set-account".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAccount = cmdArg1;
                log = mAccount;
            } else {
                log = message.getReason();
            }
        } else if ("unset-account".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAccount = cmdArg1;
                log = mAccount;
            } else {
                log = message.getReason();
            }
        } else if ("subscribe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1;
                log = mTopic;
            } else {
                log = message.getReason();
            }
        } else if ("unsubscibe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1;
                log = mTopic;
            } else {
                log = message.getReason();
            }
        } else if ("accept-time".equals(command)) {
            // Accept-time is the only command that reads two arguments, the start and end of the
            // window.
            if (message.getResultCode() == 0L) {
                mStartTime = cmdArg1;
                mEndTime = cmdArg2;
                String acceptTimeLog = "设置接收时间成功:" + mStartTime + "-" + mEndTime;
            } else {
                log = message.getReason();
            }
        } else {
            // Unrecognised commands only record the SDK's reason text.
            log = message.getReason();
        }
        {
            Object[] logs = new Object[]{log};
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        super.onNotificationMessageArrived(context, message);
        {
            Object[] logs = new Object[]{message};
        }
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        super.onNotificationMessageClicked(context, message);
        // The notification's title and description become the OpMessage; dispatch's return value
        // is not used here.
        com.netease.urs.android.accountmanager.library.OpMessage opMessage = new com.netease.urs.android.accountmanager.library.OpMessage(message.getTitle(), message.getDescription());
        PushDataHandleService.INSTANCE.dispatch(context,opMessage);
    }

    @Override
    public void onReceiveMessage(Context context, MiPushMessage message) {
        super.onReceiveMessage(context, message);
        {
            Object[] logs = new Object[]{android.os.Process.myPid(), Androids.isMainProcess(context), message};
        }
    }

    @Override
    public synchronized void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        super.onReceivePassThroughMessage(context, message);
        {
            Object[] logs = new Object[]{message};
        }
        // Any failure, whether in parsing, finding a handler or handling, is caught and reported
        // through Tracker, so no exception reaches the SDK.
        try {
            PushMessage msg = PushMessage.from(message);
            PushEventHandler handler = PushHandlerPicker.getHandler(msg.getPushType());
            if (handler == null) {
                // A missing handler is raised as a PushException carrying the message id, so it is
                // logged through the same catch as other failures.
                throw new PushException(message.getMessageId(), "Can not find the push handler \n" + message);
            } else {
                // The single message is wrapped in a one-element list because handle takes a list.
                handler.handle(context,Arrays.asList(msg));
            }
        } catch (Exception e) {
            Tracker.logException(getClass(), e);
        }
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        super.onReceiveRegisterResult(context, message);
        {
            Object[] logs = new Object[]{message};
        }
    }
}
