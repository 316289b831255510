/*
 * Gives FmWebView its start URL, taken from the Message in the arguments.
 */
package com.netease.urs.android.accountmanager.fragments.message;

import com.netease.urs.android.accountmanager.fragments.FmWebView;
import com.netease.urs.android.accountmanager.library.Message;

/**
 * A web message: the page at its intent's "url" argument.
 */
public class FmH5MessageDetail extends FmWebView {

    @Override
    protected String getDefaultUrl() {
        Message message = (Message) getArgumentsSafe().getSerializable("_IK_MESSAGE");
        // Null when there is no message or the message carries no intent.
        return message == null || message.getMessageIntent() == null ? null : message.getMessageIntent().getArg("url");
    }
}
