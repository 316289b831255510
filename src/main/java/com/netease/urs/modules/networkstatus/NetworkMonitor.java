/*
 * Turns connectivity broadcasts into listener callbacks. startMonitoring registers a receiver for
 * the connectivity action, and each matching broadcast queues one pass over the listeners on a
 * single background thread. stopMonitoring unregisters the receiver and drops all listeners.
 */
package com.netease.urs.modules.networkstatus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import java.util.concurrent.CopyOnWriteArraySet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class NetworkMonitor {
    /**
     * A CopyOnWriteArraySet keeps registration order, ignores duplicate listeners and can be iterated while modified.
     */
    private final Set<NetworkStatusMonitorListener> listeners = new CopyOnWriteArraySet<>();
    /**
     * One worker thread, so passes run one after another and never on the thread that delivered
     * the broadcast.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private Context context;
    public void addListener(NetworkStatusMonitorListener listener) {
        this.listeners.add(listener);
    }

    private final Runnable notifyRunnable = new Runnable() {
        @Override
        public void run() {
            for (NetworkStatusMonitorListener listener : listeners) {
                listener.onNetworkChanged();
            }
        }
    };

    private ConnectionChangeReceiver connectionReceiver;

    /**
     * 开始监听
     */
    public void startMonitoring(Context context) {
        // The context is kept so stopMonitoring can unregister with the same one.
        this.context = context;
        connectionReceiver = new ConnectionChangeReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        try {
            context.registerReceiver(this.connectionReceiver, intentFilter);
        } catch (Exception e) {
            // If registration fails the receiver is left null, which makes stopMonitoring skip
            // unregistering.
            connectionReceiver = null;
        }
    }

    public void stopMonitoring() {
        if (context != null && connectionReceiver != null) {
            context.unregisterReceiver(connectionReceiver);
            connectionReceiver = null;
        }

        // Listeners are cleared, so a later startMonitoring notifies nobody until listeners are
        // added again.
        listeners.clear();
        context = null;
    }

    /**
     * 网络状态变化接收广播
     */
    public class ConnectionChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            //确保只有网络变化才进行处理
            if (TextUtils.equals(intent.getAction(), ConnectivityManager.CONNECTIVITY_ACTION)) {
                // Only queued here; the listeners run later on the executor thread.
                executor.submit(notifyRunnable);
            }
        }
    }
}
