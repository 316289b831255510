/*
 * Warning exception that keeps the id of the push message it concerns, beside the warning text
 * handed to URSWarnException.
 */
package com.netease.urs.android.accountmanager.library.exception;

import com.netease.urs.android.accountmanager.URSWarnException;

public class PushException extends URSWarnException {

    private String msgId;

    public PushException(final String msgId, final String warnMessage) {
        super(warnMessage);
        this.msgId = msgId;
    }

    public String getMsgId() {
        return msgId;
    }
}
