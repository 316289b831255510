/*
 * Finds whether the device has a global IPv6 address on the Wi-Fi or non-Wi-Fi side, caching the
 * first answer in a static field. It also wraps IPv6 literals in square brackets for use as URL
 * hosts.
 */
package com.netease.urs.utils;

import android.text.TextUtils;
import android.util.Log;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

public class NEIPV6Util {

    /**
     * Holds the first address found or the sentinel "default"; once set, it is returned for every
     * later call whatever isWifi is.
     */
    private static String ipv6Address;

    private NEIPV6Util(){}

    /**
     * 返回ipv6地址，没有的话返回 default
     */
    private static String findIpv6Address(boolean isWifi) {
        if (!TextUtils.isEmpty(ipv6Address)) {
            return ipv6Address;
        }

        try {

            LogcatUtils.i("-------- start check --------wifi:" + isWifi);

            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface nif = en.nextElement();

                for (Enumeration<InetAddress> enumIPAddress = nif.getInetAddresses(); enumIPAddress.hasMoreElements(); ) {
                    InetAddress mInetAddress = enumIPAddress.nextElement();


                    // Loopback, site-local and link-local addresses are skipped, leaving only
                    // global ones.
                    if (mInetAddress instanceof Inet6Address && !mInetAddress.isLoopbackAddress()
                            && !mInetAddress.isSiteLocalAddress() && !mInetAddress.isLinkLocalAddress()) {
                        // An interface whose name contains "wlan" counts as Wi-Fi; the address is
                        // taken only when that side matches isWifi, and otherwise it is just
                        // logged.
                        boolean isWLAN = nif.getName().toLowerCase().contains("wlan");

                        if (isWifi && isWLAN || !isWifi && !isWLAN) {
                            return ipv6Address = mInetAddress.getHostAddress();
                        } else {
                            Log.i("", "IPV6>>>>>:  " + mInetAddress.getHostAddress() + "....result:" + ipv6Address);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Log.e("IP Address", ex.toString());
        }

        // Reached when no matching address was found or the scan threw; the sentinel is cached
        // too, so no later call rescans.
        if (TextUtils.isEmpty(ipv6Address)) {
            ipv6Address = "default";
        }
        return ipv6Address;
    }

    public static boolean hasIpv6Address(boolean isWifi) {
        return !"default".equals(findIpv6Address(isWifi));
    }

    public static String bracketIpv6Host(boolean hasIpv6Address, String ip) {
        if (TextUtils.isEmpty(ip)) return ip;
        // Only strings with a colon are bracketed, e.g. "2001:db8::1" becomes "[2001:db8::1]";
        // IPv4 addresses and already bracketed values come back unchanged.
        if (hasIpv6Address && ip.contains(":")) {
            String host = ip;
            if (!host.startsWith("[")) {
                host = "[" + host;
            }
            if (!host.endsWith("]")) {
                host += "]";
            }
            return host;
        }
        return ip;
    }
}
