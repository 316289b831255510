package com.xiaomi.mipush.sdk;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.io.Serializable;
import java.util.Collections;
import java.util.UUID;

/**
 * Stand-in for the MiPush SDK's client and the push service behind it (Xiaomi push, no registry
 * serves it). It keeps this device's registration (a registration id and the alias the app sets)
 * and answers each command at once with a command result. {@link #push} is the service end: a
 * server hands it a message for an alias, and if the alias is this device's, the message reaches
 * the receiver the manifest declares, as a pass-through message or through a tray notification
 * whose tap reports the click. Every delivery is a broadcast sent on the main thread.
 */
public class MiPushClient {

    public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    static final String EXTRA_KIND = "mipush_kind";
    static final String EXTRA_MESSAGE = "mipush_message";
    static final String KIND_COMMAND = "command";
    static final String KIND_PASS_THROUGH = "pass_through";
    static final String KIND_ARRIVED = "arrived";
    static final String KIND_CLICKED = "clicked";
    static final String COMMAND_REGISTER = "register";
    static final String COMMAND_SET_ALIAS = "set-alias";

    private static Context context;
    private static String regId;
    private static String alias;

    public static void registerPush(Context context, String appId, String appKey) {
        MiPushClient.context = context.getApplicationContext();
        if (regId == null) {
            regId = UUID.randomUUID().toString();
        }
        command(COMMAND_REGISTER, regId);
    }

    public static void setAlias(Context context, String alias, String category) {
        if (regId == null || alias == null || alias.isEmpty()) {
            MiPushClient.context = context.getApplicationContext();
            deliver(KIND_COMMAND, new MiPushCommandMessage(COMMAND_SET_ALIAS, Collections.singletonList(alias), 1,
                    regId == null ? "not registered" : "empty alias"));
            return;
        }
        MiPushClient.alias = alias;
        command(COMMAND_SET_ALIAS, alias);
    }

    /**
     * The push service end: delivers a message to this device when its alias is the given one.
     * Returns false when no app registered under that alias.
     */
    public static synchronized boolean push(String toAlias, final MiPushMessage message) {
        if (context == null || toAlias == null || !toAlias.equals(alias)) {
            return false;
        }
        if (message.getPassThrough() == 1) {
            deliver(KIND_PASS_THROUGH, message);
        } else {
            deliver(KIND_ARRIVED, message);
            final PendingIntent click = PendingIntent.getBroadcast(context, message.hashCode(),
                    intent(KIND_CLICKED, message), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            onMainThread(new Runnable() {
                @Override
                public void run() {
                    Notification notification = new Notification.Builder(context)
                            .setSmallIcon(android.R.drawable.stat_notify_chat)
                            .setContentTitle(message.getTitle())
                            .setContentText(message.getDescription())
                            .setAutoCancel(true)
                            .setContentIntent(click)
                            .build();
                    ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                            .notify(message.getMessageId(), 0, notification);
                }
            });
        }
        return true;
    }

    private static void command(String command, String argument) {
        deliver(KIND_COMMAND, new MiPushCommandMessage(command, Collections.singletonList(argument), 0, null));
    }

    private static Intent intent(String kind, Serializable message) {
        return new Intent(ACTION_RECEIVE_MESSAGE).setPackage(context.getPackageName())
                .putExtra(EXTRA_KIND, kind).putExtra(EXTRA_MESSAGE, message);
    }

    private static void deliver(String kind, Serializable message) {
        final Intent intent = intent(kind, message);
        final Context target = context;
        onMainThread(new Runnable() {
            @Override
            public void run() {
                target.sendBroadcast(intent);
            }
        });
    }

    private static void onMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
