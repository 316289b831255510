/*
 * Receives each freshly built NetWorkStatus after a network sync.
 */
package com.netease.urs.modules.networkstatus;

interface NetworkStatusUpdateListener {
    void onStatusUpdated(NetWorkStatus status);
}
