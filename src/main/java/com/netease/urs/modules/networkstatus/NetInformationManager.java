/*
 * Reads the device's connection state, network generation and local IPv4 address, and pushes each
 * result to registered listeners. syncNetworkStatus queries ConnectivityManager and refreshes the
 * cached type and address only when needed. It then builds a new NetWorkStatus from that cache and
 * hands it to the listeners in registration order. getCellularNetType and mapNetworkType turn the
 * telephony subtype into a NetType, and getLocalIpAddress scans the network interfaces. The cached
 * netType and localIp fields persist across calls, so each sync's result depends on the one before
 * it.
 */
package com.netease.urs.modules.networkstatus;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.netease.urs.model.URSConfig;
import com.netease.urs.utils.LogcatUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

class NetInformationManager {
    /**
     * Shared starting value with UNKNOWN type, null address and not connected; NetworkStatusModule
     * installs it before the first sync.
     */
    static final NetWorkStatus defaultStatus = new NetWorkStatus();
    private final Context context;
    private final URSConfig config;
    private NetWorkStatus.NetType netType = NetWorkStatus.NetType.UNKNOWN;
    private String localIp = "";
    private final List<NetworkStatusUpdateListener> listeners = new ArrayList<>();

    public NetInformationManager(Context context, URSConfig config) {
        // Only the application context is kept, so a passed Activity is not held by this
        // long-lived object.
        this.context = context.getApplicationContext();
        this.config = config;
    }

    public void addListener(NetworkStatusUpdateListener listener) {
        this.listeners.add(listener);
    }
    public void removeListener(NetworkStatusUpdateListener listener) {
        this.listeners.remove(listener);
    }

    /**
     * 同步一次网络状态
     */
    void syncNetworkStatus() {
        LogcatUtils.i("同步当前网络信息，NetInformationManager.sync()");
        // A fresh object per sync, so a listener that kept an earlier status does not see it
        // change.
        NetWorkStatus status = new NetWorkStatus();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            // Without a connected, available network, connected stays false, but the type and
            // address set below still come from the last cached values.
            if (networkInfo != null && networkInfo.isConnected() && networkInfo.isAvailable()) {
                status.setConnected(true);
                if (!this.config.getPrivacyLevel().isStrictLevel()) {
                    // Read again when nothing is cached or the network changed (WiFi or not, or
                    // another address). A null result from getLocalIpAddress keeps this true, so
                    // the next sync tries again.
                    String ip = getLocalIpAddress();
                    boolean idle = this.netType == null || TextUtils.isEmpty(this.localIp)
                            || (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) != (this.netType == NetWorkStatus.NetType.WIFI)
                            || !this.localIp.equals(ip);
                    if (idle) {
                        if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                            this.netType = NetWorkStatus.NetType.WIFI;
                        } else {
                            this.netType = getCellularNetType();
                        }
                        localIp = ip;
                    }
                } else {
                    // No address is read at the strict privacy level. The placeholder "private"
                    // never equals a real or null address, so leaving strict mode forces a fresh
                    // read on the next sync.
                    this.netType = NetWorkStatus.NetType.PRIVATE;
                    this.localIp = "private";
                }
            }
        }
        status.setNetType(netType);
        status.setLocalIp(localIp);
        notifyListeners(status);
    }

    private void notifyListeners(NetWorkStatus status) {
        // Listeners run synchronously on whichever thread called syncNetworkStatus.
        for (NetworkStatusUpdateListener listener : this.listeners) {
            listener.onStatusUpdated(status);
        }
    }

    public NetWorkStatus.NetType getCellularNetType() {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A missing TelephonyManager becomes NETWORK_TYPE_UNKNOWN, which maps to UNKNOWN; any
            // exception from the query also yields UNKNOWN.
            int subType = manager == null ? TelephonyManager.NETWORK_TYPE_UNKNOWN : manager.getNetworkType();
            return mapNetworkType(subType);
        } catch (Exception e) {
            return NetWorkStatus.NetType.UNKNOWN;
        }
    }

    /**
     * Returns the first non-loopback IPv4 address in interface enumeration order, skipping IPv6.
     * It returns null when none is found or the lookup throws.
     */
    public String getLocalIpAddress() {
        try {
            Enumeration<NetworkInterface> ifaces = NetworkInterface.getNetworkInterfaces();
            while (ifaces.hasMoreElements()) {
                NetworkInterface iface = ifaces.nextElement();
                Enumeration<InetAddress> addresses = iface.getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Groups telephony subtypes by generation; any value not listed falls to UNKNOWN.
     */
    private NetWorkStatus.NetType mapNetworkType(int telephonyNetworkType) {
        switch (telephonyNetworkType) {
            case TelephonyManager.NETWORK_TYPE_LTE: // LTE (4G)
                return NetWorkStatus.NetType.Fourth_G;

            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return NetWorkStatus.NetType.Third_G;
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return NetWorkStatus.NetType.Second_G;
            case -1:
                return NetWorkStatus.NetType.WIFI;
            default:
                return NetWorkStatus.NetType.UNKNOWN;
        }
    }
}
