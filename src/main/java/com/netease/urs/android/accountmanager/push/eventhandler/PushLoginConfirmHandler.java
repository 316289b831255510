/*
 * Handles pushes that ask the user to confirm a login: only the last message of the batch is used,
 * and it is acted on only if a local account matches its user name. If LoginConfirmActivity is
 * already the current activity, the confirm data is sent to it through a local broadcast;
 * otherwise that screen is started. In both cases a tray notification that reopens the screen is
 * also posted.
 */
package com.netease.urs.android.accountmanager.push.eventhandler;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.activity.LoginConfirmActivity;
import com.netease.urs.android.accountmanager.constants.Const;
import com.netease.urs.android.accountmanager.library.AccountManager;
import com.netease.urs.android.accountmanager.library.exception.PushException;
import com.netease.urs.android.accountmanager.library.push.PushLoginConfirm;
import com.netease.urs.android.accountmanager.library.push.PushMessage;
import com.netease.urs.android.accountmanager.tools.AppUtils;

import java.util.List;

import ray.toolkit.pocketx.ApplicationManager;
import ray.toolkit.pocketx.tool.Toolkits;

/**
 * Description: 推送异地登录二次确认请求
 */
public class PushLoginConfirmHandler implements PushEventHandler, Const {
    
    
    @Override
    public synchronized void handle(Context context,List<PushMessage> messages) throws PushException {
        PushMessage item = Toolkits.getLastItem(messages);
        if(item!=null){
            showConfirm(context,item.getBodyAs(PushLoginConfirm.class));
        }
    }
    // 显示确认二次确认操作窗口
    public static void showConfirm(Context context, PushLoginConfirm confirm) {
        // A null confirm or an unknown user name returns before any screen, broadcast or
        // notification is produced.
        if (confirm == null || !PushLoginConfirmHandler.hasAccount(context, confirm.getUserName())) {
            String name = confirm == null ? "null" : confirm.getUserName();
            return;
        }
        if (!isConfirmActivityShowing()) {
            Intent intent = new Intent(context, LoginConfirmActivity.class);
            intent.putExtra("_IK_ARG1", confirm);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(intent);
        } else {
            // 确认页已在前台时改为发送广播
            Intent intent = new Intent("com.netease.urs.android.accountmanager_LOGIN_CONFIRM");
            intent.putExtra("_IK_ARG1", confirm);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
        // 创建notification，通知托盘显示Push通知
        showNotification(context, confirm);
    }
  
    
    private static boolean hasAccount(Context context, String ssn) {
        // Creates the AccountManager singleton from the given context when none exists yet, so the
        // lookup below always has an instance.
        if (AccountManager.getInstance() == null) {
            AccountManager.init(context);
        }
        return AccountManager.getInstance().findAccountBySsn(ssn) != null;
    }
    
    private static boolean isConfirmActivityShowing() {
        Activity currentActivity = ApplicationManager.getCurrentActivity();
        // Returns false when no activity is tracked, and matches the exact class only.
        return currentActivity != null && LoginConfirmActivity.class.equals(currentActivity.getClass());
    }
    
    private static void showNotification(Context context, PushLoginConfirm confirm) {
        Intent intent = new Intent(context, LoginConfirmActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("_IK_ARG1", confirm);
        // Request code and notification id are both 200, so a newer confirm replaces the earlier
        // notification and, through FLAG_UPDATE_CURRENT, the extras of its pending intent.
        PendingIntent sender = PendingIntent.getActivity(context, 200, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AppUtils.showNotification(context,
                context.getString(R.string.app_name),
                context.getString(R.string.format_login_confirm, confirm.getProductName()),
                sender,
                200);
    }
}
