/*
 * Routes PushLoginInfo data to FmLoginNotification.showNotification through the activity's
 * fragment navigator. The foreground and background paths differ only in the boolean they pass:
 * true in the foreground, false in the background. It accepts objects whose runtime class is
 * exactly PushLoginInfo and always reports itself ready.
 */
package com.netease.urs.android.accountmanager.push.datahandler;

import android.support.annotation.NonNull;

import com.netease.urs.android.accountmanager.base.AppActivity;
import com.netease.urs.android.accountmanager.fragments.FmLoginNotification;
import com.netease.urs.android.accountmanager.library.push.PushLoginInfo;
import com.netease.urs.android.accountmanager.push.PushDataHandleService;

public class PushLoginNotifyDataHandler implements PushDataHandleService.PushDataHandler<PushLoginInfo> {
    
    @Override
    public void handleForeground(@NonNull AppActivity activity, @NonNull PushLoginInfo obj) {
        FmLoginNotification.showNotification(activity.getFragmentNav(), obj, true);
    }
    
    @Override
    public void handleBackground(@NonNull AppActivity activity, @NonNull PushLoginInfo obj) {
        FmLoginNotification.showNotification(activity.getFragmentNav(), obj, false);
    }
    
    
    
    @Override
    public boolean canHandle(@NonNull Object obj) {
        return obj.getClass() == PushLoginInfo.class;
    }
    
    @Override
    public boolean isReady() {
        return true;
    }
    
}
