/*
 * Login request body that sends the device's unique id twice, under uniqueId and uniqueIdCf. It
 * passes no account, so the headers carry no token, session id or local header.
 */
package com.netease.urs.android.accountmanager.library.req;

import android.content.Context;

import com.netease.am.util.Devices;

public class BaseSdkReqForLogin extends BaseJsonRequest {

    private String uniqueId;
    private String uniqueIdCf;

    public BaseSdkReqForLogin(Context context) {
        super(null);
        this.uniqueId =  Devices.getUniqueId(context);
        this.uniqueIdCf = this.uniqueId;
    }
}
