/*
 * Contract for handlers that receive a whole batch of push messages of one type, together with a
 * Context.
 */
package com.netease.urs.android.accountmanager.push.eventhandler;

import android.content.Context;

import com.netease.urs.android.accountmanager.library.exception.PushException;
import com.netease.urs.android.accountmanager.library.push.PushMessage;

import java.util.List;

public interface PushEventHandler {
    
    void handle(Context context,List<PushMessage> messages) throws PushException;
}
