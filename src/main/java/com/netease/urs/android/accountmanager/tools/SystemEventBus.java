package com.netease.urs.android.accountmanager.tools;

/**
 * System events such as a network change; NetworkStateReceiver makes one per change it sees.
 */
public class SystemEventBus {

    public static class SystemEvent {
    }
}
