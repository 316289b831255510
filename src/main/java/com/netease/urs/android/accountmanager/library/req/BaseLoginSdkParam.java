/*
 * Base request body that passes no account to the parent and records the device unique id taken
 * from the application context.
 */
package com.netease.urs.android.accountmanager.library.req;

import com.netease.am.util.Devices;

import ray.toolkit.pocketx.ApplicationManager;

public class BaseLoginSdkParam extends BaseJsonRequest {
    private String uniqueId;

    public BaseLoginSdkParam() {
        super(null);
        uniqueId = Devices.getUniqueId(ApplicationManager.getApplicationContext());
    }
}
