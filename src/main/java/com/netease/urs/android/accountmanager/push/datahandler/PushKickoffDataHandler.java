/*
 * Push data handler for PushKickoff objects: it accepts an object only when its runtime class is
 * exactly PushKickoff and always reports itself ready, while its foreground and background
 * callbacks leave the activity unchanged.
 */
package com.netease.urs.android.accountmanager.push.datahandler;

import android.support.annotation.NonNull;

import com.netease.urs.android.accountmanager.base.AppActivity;
import com.netease.urs.android.accountmanager.library.push.PushKickoff;
import com.netease.urs.android.accountmanager.push.PushDataHandleService;

public class PushKickoffDataHandler implements PushDataHandleService.PushDataHandler<PushKickoff> {
    
    
    
    @Override
    public boolean canHandle(@NonNull Object obj) {
        // Exact class equality is used, so a subclass of PushKickoff is not accepted.
        return obj.getClass() == PushKickoff.class;
    }
    
    @Override
    public void handleForeground(@NonNull AppActivity activity, @NonNull PushKickoff obj) {
    }
    
    @Override
    public boolean isReady() {
        return true;
    }
    
    @Override
    public void handleBackground(@NonNull AppActivity activity, @NonNull PushKickoff obj) {
    }
    
}
