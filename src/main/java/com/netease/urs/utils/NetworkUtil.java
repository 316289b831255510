/*
 * One static check of the active network through the application context set on
 * AbstractSDKInstance.
 */
package com.netease.urs.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.netease.android.extension.modular.base.AbstractSDKInstance;

public class NetworkUtil {

    /**
     * Whether the device has a connected network; true when that cannot be read.
     */
    public static boolean isAvailable() {
        try {
            ConnectivityManager cm = (ConnectivityManager) AbstractSDKInstance.APPLICATION_CONTEXT.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // No active network gives null and so false.
            return info != null && info.isConnected();
        } catch (Exception e) {
            // Any exception, including a null manager failing on getActiveNetworkInfo, yields
            // true.
            return true;
        }
    }
}
