/*
 * Numeric push type codes as they appear in push headers, with toString giving a display label for
 * the first four.
 */
package com.netease.urs.android.accountmanager.library.push;

public class PushType {


    public static final int LOGIN_CONFIRM = 1;
    public static final int KICK_OFF = 2;
    public static final int MESSAGE_NOTIFICATION = 3;
    public static final int LOGIN_NOTIFICATION = 4;
    public static final int ABNORMAL_LOGIN_NOTIFICATION = 5;

    public static String toString(final int type) {
        switch (type) {
            case LOGIN_CONFIRM:
                return "登录确认";
            case KICK_OFF:
                return "踢下线";
            case MESSAGE_NOTIFICATION:
                return "推送";
            case LOGIN_NOTIFICATION:
                return "登录提醒";
            // Any value outside the four listed cases, ABNORMAL_LOGIN_NOTIFICATION included, gets
            // the default label.
            default:
                return "未知类型";
        }
    }
}
