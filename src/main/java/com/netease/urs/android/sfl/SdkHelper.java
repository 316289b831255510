package com.netease.urs.android.sfl;

import android.content.Context;

import com.netease.loginapi.NELoginAPIFactory;
import com.netease.urs.URSInstance;
import com.netease.urs.modules.login.manager.onepass.OperatorType;

/**
 * Carrier facts the one-click login page shows.
 */
public class SdkHelper {

    /**
     * The carrier of this device's SIM, as the login SDK reads it; UNKNOWN before the SDK exists.
     */
    public static OperatorType getOperatorType(Context context) {
        for (URSInstance instance : NELoginAPIFactory.instances.values()) {
            return instance.getOperatorType(context);
        }
        return OperatorType.UNKNOWN;
    }
}
