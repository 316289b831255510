/*
 * Read-only holder of a message string and a user name; with no setters or constructor arguments,
 * both stay null unless filled reflectively.
 */
package com.netease.urs.android.accountmanager.library.push;

import android.support.annotation.Keep;

@Keep
public class PushKickoff {

    private String message;
    private String userName;

    public String getMessage() {
        return message;
    }

    public String getUserName() {
        return userName;
    }
}
