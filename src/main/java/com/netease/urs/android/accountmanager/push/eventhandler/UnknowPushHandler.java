/*
 * Fallback for push types with no registered handler: it ignores the messages and logs an error
 * under the label Push through Tracker.
 */
package com.netease.urs.android.accountmanager.push.eventhandler;

import android.content.Context;

import com.netease.urs.android.accountmanager.Tracker;
import com.netease.urs.android.accountmanager.library.exception.PushException;
import com.netease.urs.android.accountmanager.library.push.PushMessage;

import java.util.List;

public class UnknowPushHandler implements PushEventHandler {
    @Override
    public void handle(Context context,List<PushMessage> messages) throws PushException {
        Tracker.logErrorMessage("Push", "未知的push事件");
    }
}
