/*
 * Shows operations messages (OpMessage) as a dialog in both the foreground and the background by
 * posting the work to the given activity's UI thread. The dialog is attached to whatever activity
 * ApplicationManager reports as current when the runnable runs, which may not be the activity
 * passed in. isReady returns false, unlike the other data handlers here.
 */
package com.netease.urs.android.accountmanager.push.datahandler;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.netease.urs.android.accountmanager.base.AppActivity;
import com.netease.urs.android.accountmanager.library.OpMessage;
import com.netease.urs.android.accountmanager.push.PushDataHandleService;
import com.netease.urs.android.accountmanager.tools.Widgets;

import ray.toolkit.pocketx.ApplicationManager;

/**
 * Description:运营消息处理器
 */
public class PushOpMessageDataHandler implements PushDataHandleService.PushDataHandler<OpMessage> {
    
    @Override
    public void handleForeground(@NonNull AppActivity activity, @NonNull OpMessage obj) {
        showOnUiThread(activity, obj);
    }
    
    @Override
    public void handleBackground(@NonNull AppActivity activity, @NonNull OpMessage obj) {
        showOnUiThread(activity, obj);
    }
    
    /**
     * Android dialogs must be shown on the main thread, so the call is wrapped in runOnUiThread,
     * and the message is final so the Runnable can capture it.
     */
    private void showOnUiThread(Activity activity, final OpMessage message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Widgets.showOpMessageDialog(ApplicationManager.getCurrentActivity(), message);
            }
        });
    }
    
    @Override
    public boolean canHandle(@NonNull Object obj) {
        return obj.getClass() == OpMessage.class;
    }
    
    @Override
    public boolean isReady() {
        return false;
    }
    
}
