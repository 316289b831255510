/*
 * Verification request carrying a coordinate string and the values the user clicked.
 */
package com.netease.urs.android.accountmanager.library.req;

import com.netease.urs.android.accountmanager.library.Account;

import ray.toolkit.pocketx.tool.Toolkits;

public class ReqVerifyMbCode extends BaseJsonRequest {

    String coordinateStr;
    String ppcPass;

    public static final String CHAR_SEPARATOR = "";

    public ReqVerifyMbCode(Account account, String coordinateStr, String[] clicked) {
        super(account);
        this.coordinateStr = coordinateStr;
        // Toolkits.concat joins the clicked entries with CHAR_SEPARATOR into a single ppcPass
        // string.
        this.ppcPass = Toolkits.concat(CHAR_SEPARATOR, clicked);
    }
}
