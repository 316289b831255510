/*
 * Handles server kickoff pushes: only the newest message in the batch is read, and the matching
 * local account is flagged. The kickoff is then saved to shared preferences or posted on the app
 * event bus, depending on whether a PageAddMobileAccount activity exists. Finally a tray
 * notification is shown whose tap target depends on whether the app is running: a launch of
 * StartupActivity, or a relaunch of the current activity's class.
 */
package com.netease.urs.android.accountmanager.push.eventhandler;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.netease.urs.android.accountmanager.App;
import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.activity.StartupActivity;
import com.netease.urs.android.accountmanager.fragments.account.PageAddMobileAccount;
import com.netease.urs.android.accountmanager.library.Account;
import com.netease.urs.android.accountmanager.library.AccountManager;
import com.netease.urs.android.accountmanager.library.event.AppEvent;
import com.netease.urs.android.accountmanager.library.event.CommonEvent;
import com.netease.urs.android.accountmanager.library.exception.PushException;
import com.netease.urs.android.accountmanager.library.push.PushKickoff;
import com.netease.urs.android.accountmanager.library.push.PushMessage;
import com.netease.urs.android.accountmanager.tools.AppUtils;

import java.util.List;

import ray.toolkit.pocketx.ApplicationManager;
import ray.toolkit.pocketx.tool.Toolkits;

/**
 * Description: 服务器通知踢出
 */
public class PushKickOffEventHandler implements PushEventHandler {
    
    /**
     * Relaunches the class of the activity that ApplicationManager currently tracks, so it is used
     * only on the path where the app is running.
     */
    private static Intent createRestartIntent(Context context) {
        Intent intent = new Intent(context, ApplicationManager.getCurrentActivity().getClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        return intent;
    }
    
    @Override
    public synchronized void handle(Context context,List<PushMessage> messages) throws PushException {
       PushMessage last= Toolkits.getLastItem(messages);
       if(last!=null){
           PushKickoff kickoff=last.getBodyAs(PushKickoff.class);
           String ssn= kickoff.getUserName();
           Account account = AccountManager.getInstance().findAccountBySsn(ssn);
           // An SSN with no local account ends handling with no flag, save, event or notification.
           if (account != null) {
               AccountManager.isPersisted(account.addFlag(1));
                // When no PageAddMobileAccount activity is alive, the kickoff is stored in
                // preferences; otherwise the live UI is told through a PUSH_KICK_OFF event that
                // carries the account and the message.
                if (!ApplicationManager.hasActivity(PageAddMobileAccount.class)) {
                    PushKickOffEventHandler.saveKickoff(context, account, kickoff.getMessage());
                } else {
                    App.getDefaultEventBus().post(new CommonEvent(AppEvent.PUSH_KICK_OFF, account, kickoff.getMessage()));
                }
                PushKickOffEventHandler.showKickoffNotification(context,account);
           }
       }
    }
   
    public static void saveKickoff(Context context, Account account, String msg) {
        // The SSN is always written, but a null or empty message leaves any message already stored
        // under the message key unchanged; commit writes synchronously.
        SharedPreferences.Editor editor = AppUtils.getDefaultPrefs(context).edit().putString("_SKEY_KICKOFF_USERNAME", account.getSSN());
        if (!TextUtils.isEmpty(msg)) {
            editor.putString("_SKEY_KICKOFF_MESSAGE", msg);
        }
        editor.commit();
    }
    
    private static void showKickoffNotification(Context context, Account account) {
        Intent intent = null;
        if (!ApplicationManager.isAppRunning()) {
            // App未运行时从启动页启动
            intent = createStartupIntent(context);
        } else {
            intent = createRestartIntent(context);
        }
        // Request code 2 with FLAG_UPDATE_CURRENT makes a later kickoff replace the extras of an
        // existing pending intent, and the fixed notification id 201 replaces the previous kickoff
        // notification rather than adding another.
        PendingIntent sender = PendingIntent.getActivity(context, 2, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AppUtils.showNotification(context, context.getString(R.string.app_name), context.getString(R.string.format_kick_off, account.getDisplayUsername()), sender, 201);
    }
    private static Intent createStartupIntent(Context context) {
        Intent intent=new Intent(context,StartupActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        return intent;
    }
}
