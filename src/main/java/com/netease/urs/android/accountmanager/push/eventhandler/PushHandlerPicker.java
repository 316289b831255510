/*
 * Static table that maps a push type number to its PushEventHandler, filled once when the class
 * loads; types 4 and 5 each get their own PushLoginEventHandler instance.
 */
package com.netease.urs.android.accountmanager.push.eventhandler;

import android.util.SparseArray;

public class PushHandlerPicker {
    
    // 以push类型为key的处理器
    static final SparseArray<PushEventHandler> handlers = new SparseArray<>();
    
    static {
        handlers.put(1, new PushLoginConfirmHandler());
        handlers.put(2, new PushKickOffEventHandler());
        handlers.put(3, new PushMessageEventHandler());
        handlers.put(4, new PushLoginEventHandler());
        handlers.put(5, new PushLoginEventHandler());
    }
    
    public static PushEventHandler getHandler(int pushType) {
        // Each call for an unregistered type builds a new UnknowPushHandler.
        return handlers.get(pushType, new UnknowPushHandler());
    }
}
