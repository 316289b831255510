/*
 * Handles system Message push data inside an AppActivity. In the foreground it acts only when the
 * activity is a PageAddMobileAccount. If the message list fragment is already in the navigator, it
 * posts a NotifyEvent with code 2 so the list can update itself. Otherwise it opens the list with
 * the message, provided some fragment is current. In the background it opens the list directly.
 */
package com.netease.urs.android.accountmanager.push.datahandler;

import android.support.annotation.NonNull;

import com.netease.urs.android.accountmanager.FragmentNav;
import com.netease.urs.android.accountmanager.base.AppActivity;
import com.netease.urs.android.accountmanager.fragments.account.PageAddMobileAccount;
import com.netease.urs.android.accountmanager.fragments.message.FmMessageList;
import com.netease.urs.android.accountmanager.library.Message;
import com.netease.urs.android.accountmanager.library.event.NotifyEvent;
import com.netease.urs.android.accountmanager.push.PushDataHandleService;
import com.netease.urs.android.accountmanager.tools.AppUtils;

/**
 * Description: 系统Push消息处理逻辑
 */
public class PushMessageDataHandler implements PushDataHandleService.PushDataHandler<Message> {
    
    
    @Override
    public void handleForeground(@NonNull AppActivity activity, @NonNull Message obj) {
        // Any other activity class, including a subclass of PageAddMobileAccount, makes the
        // foreground call do nothing, because the classes are compared for exact equality.
        if (activity.getClass() == PageAddMobileAccount.class) {
            FragmentNav fragmentNav = activity.getFragmentNav();
            if (fragmentNav.hasFragmentOfClass(FmMessageList.class)) {
                AppUtils.postEvent(new NotifyEvent(2, obj));
            } else if (fragmentNav.getCurrentFragment() != null && !fragmentNav.hasFragmentOfClass(FmMessageList.class)) {
                FmMessageList.openWithMessage(activity.getFragmentNav(), obj);
            }
        }
    }
    
    @Override
    public void handleBackground(@NonNull AppActivity activity, @NonNull Message obj) {
        FmMessageList.openWithMessage(activity.getFragmentNav(), obj);
    }
    
    @Override
    public boolean canHandle(@NonNull Object obj) {
        return obj.getClass() == Message.class;
    }
    @Override
    public boolean isReady() {
        return true;
    }
}
