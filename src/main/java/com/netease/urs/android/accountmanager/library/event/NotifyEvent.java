/*
 * Pairs a Message with TYPE_SHOW or TYPE_HIDE in a mutable holder; type is a plain int, so other
 * values are not rejected.
 */
package com.netease.urs.android.accountmanager.library.event;

import com.netease.urs.android.accountmanager.library.Message;

public class NotifyEvent {

    public static final int TYPE_SHOW = 1;
    public static final int TYPE_HIDE = 2;
    public int type;
    public Message message;

    public NotifyEvent(final int type, final Message message) {
        this.type = type;
        this.message = message;
    }
}
