package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the MiPush SDK's receiver base (Xiaomi push, no registry serves it). The app's
 * subclass is declared in the manifest for {@link MiPushClient#ACTION_RECEIVE_MESSAGE}; each
 * broadcast the stand-in sends is handed to the callback its kind names.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        Object message = intent.getSerializableExtra(MiPushClient.EXTRA_MESSAGE);
        String kind = intent.getStringExtra(MiPushClient.EXTRA_KIND);
        if (MiPushClient.KIND_PASS_THROUGH.equals(kind)) {
            onReceivePassThroughMessage(context, (MiPushMessage) message);
        } else if (MiPushClient.KIND_ARRIVED.equals(kind)) {
            onNotificationMessageArrived(context, (MiPushMessage) message);
        } else if (MiPushClient.KIND_CLICKED.equals(kind)) {
            onNotificationMessageClicked(context, (MiPushMessage) message);
        } else if (MiPushClient.KIND_COMMAND.equals(kind)) {
            MiPushCommandMessage command = (MiPushCommandMessage) message;
            if (MiPushClient.COMMAND_REGISTER.equals(command.getCommand())) {
                onReceiveRegisterResult(context, command);
            }
            onCommandResult(context, command);
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onReceiveMessage(Context context, MiPushMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }
}
