/*
 * Result of a behavior log upload. It implements Reserved instead of extending BaseJsonResponse.
 */
package com.netease.urs.android.accountmanager.library;

import com.netease.am.expose.Reserved;

public class RespBehaviorLog implements Reserved {

    int result;

    int retCode;

    public int getResult() {
        return result;
    }

    public int getRetCode() {
        return retCode;
    }

    @Override
    public String toString() {
        // Gives text such as "Result:0 RetCode:200".
        return "Result:"+result+" RetCode:"+retCode;
    }
}
