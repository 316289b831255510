/*
 * Broadcast receiver that turns connectivity broadcasts into onNetworkChanged calls, which do
 * nothing here, so a subclass supplies the reaction. register() first drops any earlier
 * registration and then binds to the application context. lastState filters repeated broadcasts so
 * that only changes between connected and disconnected are reported.
 */
package com.netease.urs.android.accountmanager.tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkStateReceiver extends BroadcastReceiver {
    private Context appContext;

    public void register(Context context) {
        if (context == null) {
            return;
        }

        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException.
            // Ignoring it makes register() safe to call repeatedly.
            unregister(context);
        } catch (Exception ignored) {
        }

        appContext = context.getApplicationContext();
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        appContext.registerReceiver(this, intentFilter);
    }

    public void unregister(Context context) {
        if (context == null) {
            return;
        }
        // When the caller's application context is the one used in register(), that context is
        // unregistered. Otherwise the given context is tried directly.
        if (context.getApplicationContext() == appContext) {
            appContext.unregisterReceiver(this);
        } else if (context != null) {
            context.unregisterReceiver(this);
        }
        appContext = null;
    }

    /**
     * -1 means unknown, 0 means last reported as disconnected and 1 means last reported as
     * connected.
     */
    int lastState = -1;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action != null && action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            SystemEventBus.SystemEvent event = new SystemEventBus.SystemEvent();
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            //上次已经断开 或 这次已经连接，则处理
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            // Each state is reported once per change. For example, the sequence disconnected,
            // disconnected, connected, connected produces false, nothing, true, nothing.
            if (networkInfo != null && networkInfo.isConnected() || lastState == 0) {

                if (networkInfo != null && networkInfo.isConnected() && lastState != 1) {
                    lastState = 1;
                    onNetworkChanged(true);
                }
            } else {
                lastState = 0;
                onNetworkChanged(false);
            }
        }
    }

    public void onNetworkChanged(boolean isOn) {

    }
}
