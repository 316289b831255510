/*
 * Receives a bare signal that connectivity changed, with no details.
 */
package com.netease.urs.modules.networkstatus;

interface NetworkStatusMonitorListener {
    void onNetworkChanged();
}
