package com.netease.am.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.File;
import java.net.NetworkInterface;
import java.util.UUID;

/**
 * Device facts the SDK sends with its requests and beacons, and the network state it checks
 * before each request. Values that cannot be read are "".
 */
public class Devices {

    /** {@link #getNetworkState}: no connected network. */
    public static final int NO_NETWORK = -2;
    /** {@link #getNetworkState}: the app may not read the network state. */
    public static final int NO_PERMISSION = -1;

    /**
     * The active network's type (ConnectivityManager.TYPE_*), {@link #NO_NETWORK} or
     * {@link #NO_PERMISSION}.
     */
    public static int getNetworkState(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            return info != null && info.isConnected() ? info.getType() : NO_NETWORK;
        } catch (SecurityException e) {
            return NO_PERMISSION;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        return context != null && getNetworkState(context) >= 0;
    }

    /**
     * A random id made on first use and kept in the app's preferences.
     */
    public static synchronized String getUniqueId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("am_devices", Context.MODE_PRIVATE);
        String id = prefs.getString("unique_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("unique_id", id).apply();
        }
        return id;
    }

    /** Android id */
    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** device name */
    public static String getDeviceName(Context context) {
        return Build.DEVICE;
    }

    /** IMEI */
    public static String getImei(Context context) {
        try {
            String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    /** whether the device is rooted: an su binary in the usual places */
    public static boolean isRooted() {
        for (String path : new String[]{"/system/bin/su", "/system/xbin/su", "/sbin/su"}) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /** MAC address of the Wi-Fi interface */
    public static String getMacAddress(Context context) {
        try {
            byte[] mac = NetworkInterface.getByName("wlan0").getHardwareAddress();
            StringBuilder builder = new StringBuilder();
            for (byte b : mac) {
                builder.append(builder.length() > 0 ? ":" : "").append(String.format("%02x", b));
            }
            return builder.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** network type name, e.g. WIFI or MOBILE */
    public static String getNetworkTypeName(Context context) {
        try {
            NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            return info == null ? "" : info.getTypeName();
        } catch (Exception e) {
            return "";
        }
    }

    /** screen resolution, width x height */
    public static String getResolution(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    /** carrier name */
    public static String getCarrierName(Context context) {
        try {
            String name = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }
}
