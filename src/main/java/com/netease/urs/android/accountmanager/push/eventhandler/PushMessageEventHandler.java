/*
 * Turns the newest message of a push batch into one tray notification and, once it is shown, posts
 * a NotifyEvent with code 1 carrying the Message for listeners. Tapping the notification fires a
 * broadcast built by PushNotificationBroadcastReceiver with type 3. The notification always uses
 * id 202, which cancelNotification removes.
 */
package com.netease.urs.android.accountmanager.push.eventhandler;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.netease.urs.android.accountmanager.library.Message;
import com.netease.urs.android.accountmanager.library.event.NotifyEvent;
import com.netease.urs.android.accountmanager.library.exception.PushException;
import com.netease.urs.android.accountmanager.library.push.PushMessage;
import com.netease.urs.android.accountmanager.push.PushNotificationBroadcastReceiver;
import com.netease.urs.android.accountmanager.tools.AppUtils;

import java.util.List;

import ray.toolkit.pocketx.tool.Toolkits;

/**
 * Description:Push消息事件
 */
public class PushMessageEventHandler implements PushEventHandler {

    /**
     * 只取最后一条消息显示通知
     */
    @Override
    public void handle(Context context,List<PushMessage> messages) throws PushException {
        PushMessage last = Toolkits.getLastItem(messages);
        if (last != null) {
            Message message = last.getBodyAs(Message.class);
            // A null last item or a null body shows nothing and posts no event.
            if (message != null) {
                showNotification(context, message);
            }
        }
    }
    
    private void showNotification(Context context, Message message) {
        Notification notification;
        Intent notifyIntent;
        notifyIntent = PushNotificationBroadcastReceiver.createIntent(3, message);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            // The message content fills both the first and the last arguments of
            // buildNotification, the places where the login handler passes the product name and
            // the description.
            Notification.Builder builder = AppUtils.buildNotification(context, message.getContent(), message.getTitle(), message.getContent())
                    .setAutoCancel(true)
                    .setContentIntent(PendingIntent.getBroadcast(context, 3, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT));
            notification = builder.getNotification();
            // With the fixed id 202, each new message replaces the previous notification instead
            // of adding one.
            nm.notify(202, notification);
            // 发送消息列表通知
            AppUtils.postEvent(new NotifyEvent(1, message));
        }
    }
    
    /**
     * 取消消息通知
     */
    public static void cancelNotification(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(202);
    }
}
