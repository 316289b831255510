/*
 * Reads device and app attributes — telephony ID, MAC, screen size, operator, app version, Android
 * ID, location, emulator status — and combines some of them into a device hash. Most getters store
 * their first result in a static field, so later calls return the same value for the whole process
 * without querying again. hasPermissions guards the telephony, Wi-Fi and location reads.
 * getDeviceHash is the composite: under a loose PrivacyLevel, resolveDeviceId prefers the
 * telephony ID, then the MAC, and otherwise falls back to a random UUID. The chosen ID plus the
 * model is hashed with SHA-1 once and cached.
 */
package com.netease.urs.utils;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.netease.urs.model.PrivacyLevel;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.math.BigInteger;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

@SuppressLint("MissingPermission")
public class DeviceUtil {

    /**
     * For the String caches, an empty value means not resolved yet, so the getters that test with
     * isEmpty retry on every call until they get a value.
     */
    private static String deviceId;
    private static String macAddress;
    private static String screenResolution;
    private static Location lastLocation;
    private static String osVersion;
    private static String model;
    private static String bluetoothName;
    /**
     * Boxed so that null can mean not yet computed.
     */
    private static Boolean emulatorFlag;
    private static String androidId;
    private static String deviceDigest;

    /**
     * The adapter name is tried first. If there is no adapter, or it throws or returns null, the
     * model is used instead. Whichever value is chosen is cached, so a Bluetooth adapter that
     * appears later changes nothing.
     */
    public static String getBluetoothName() {
        if (bluetoothName == null) {
            try {
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                if (adapter != null) {
                    bluetoothName = adapter.getName();
                }
            } catch (Throwable ignored) {}
        }
        if (bluetoothName == null) {
            bluetoothName = getModel();
        }
        return bluetoothName;
    }

    /**
     * Returns the first line of the sysfs address file for wlan0, or null if the file is empty. On
     * an I/O error it returns the same fixed fallback string that the other MAC paths use.
     */
    private static String readWlanMacFromFile() {
        String mac = null;
        try (BufferedReader reader = new BufferedReader(new FileReader("/sys/class/net/wlan0/address"))) {
            mac = reader.readLine();
        } catch (IOException e) {
            e.printStackTrace();
            mac = "02:00:00:00:00:00";
        }
        return mac;
    }

    /**
     * Without READ_PHONE_STATE, or when the call throws, nothing is cached and "" is returned, so
     * each later call tries again.
     */
    public static String getDeviceId(Context context) {
        if (TextUtils.isEmpty(deviceId)) {
            try {
                String READ_PHONE_STATE = "android.permission.READ_PHONE_STATE";
                if (hasPermissions(context, READ_PHONE_STATE)) {
                    TelephonyManager telecomMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    if (telecomMgr != null) {
                        deviceId = telecomMgr.getDeviceId();
                    }
                }
            } catch (Exception e) {
            }
        }
        return CommonUtil.nullToEmpty(deviceId);
    }

    /**
     * Picks a source by API level: below M it uses WifiManager (only with ACCESS_WIFI_STATE), from
     * M up to N it reads sysfs, and from N on it scans network interfaces. The fixed fallback is
     * assigned first, so it survives a missing permission. A null or empty result from any source
     * is returned, and the lookup is retried on the next call.
     */
    public static String getMacAddress(Context context) {
        if (TextUtils.isEmpty(macAddress)) {
            macAddress = "02:00:00:00:00:00";

            final int apiVersion = Build.VERSION.SDK_INT;
            if (apiVersion < Build.VERSION_CODES.M) {
                String ACCESS_WIFI_STATE = "android.permission.ACCESS_WIFI_STATE";
                if (hasPermissions(context, ACCESS_WIFI_STATE)) {
                    macAddress = getWifiMacAddress(context);
                }
            } else if (apiVersion < Build.VERSION_CODES.N) {
                macAddress = readWlanMacFromFile();
            } else {
                macAddress = getMacFromNetworkInterface();
            }
        }
        return macAddress;
    }

    public static String getOsVersion() {
        if (osVersion == null) {
            osVersion = String.valueOf(Build.VERSION.SDK_INT);
        }
        return osVersion;
    }

    /**
     * Produces "width*height" in pixels, for example "1080*2340", measured on the first successful
     * call. A null context or window manager returns "" and does not cache it.
     */
    public static String getScreenResolution(Context context) {
        if (TextUtils.isEmpty(screenResolution)) {
            if (context == null) {
                return "";
            }

            DisplayMetrics dm = new DisplayMetrics();
            WindowManager windMgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (windMgr == null) {
                return "";
            }
            windMgr.getDefaultDisplay().getMetrics(dm);
            screenResolution = String.valueOf(dm.widthPixels) + "*" + String.valueOf(dm.heightPixels);
        }
        return screenResolution;
    }

    public static String getSimOperator(Context context) {
        try {
            // A null context or a missing service throws here, and the catch turns that into "".
            TelephonyManager telecomMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return CommonUtil.nullToEmpty(telecomMgr.getSimOperatorName());
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Null permissions means nothing to check, so the result is true. Every listed permission must
     * return 0 (PERMISSION_GRANTED); the first one that does not makes the result false.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (permissions == null) {
            return true;
        }

        if (context == null) {
            return false;
        }

        String packageName = context.getPackageName();
        PackageManager pm = context.getPackageManager();
        for (String pString : permissions) {
            if (pm.checkPermission(pString, packageName) != 0) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns "?" when the package is not found, and "NoVersion" when the versionName is null or
     * empty.
     */
    public static String getAppVersionName(Context context) {
        String version = "?";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return TextUtils.isEmpty(version) ? "NoVersion" : version;
    }

    /**
     * 大写字母
     */
    private static String getWifiMacAddress(Context context) {
        // A null context or a missing WifiManager gives the fixed fallback, but a null WifiInfo
        // gives null, which getMacAddress then caches as "not resolved".
        if (context == null) {
            return "02:00:00:00:00:00";
        }

        Context applicationContext = context.getApplicationContext();
        WifiManager wifiManager = (WifiManager) applicationContext.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return "02:00:00:00:00:00";
        }
        WifiInfo wifiInfo = null;
        try {
            wifiInfo = wifiManager.getConnectionInfo();
        } catch (Exception e) {
        }
        if (wifiInfo == null) {
            return null;
        }
        String macAddress = wifiInfo.getMacAddress();
        if (!TextUtils.isEmpty(macAddress)) {
            macAddress = macAddress.toUpperCase(Locale.ENGLISH);
        }
        return macAddress;
    }

    /**
     * android 7.0之后获取mac地址
     * ":"分割
     * 大写字母
     */
    private static String getMacFromNetworkInterface() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                // Only the interface named wlan0 (ignoring case) is considered. The first match
                // decides the result.
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;

                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return "";
                }

                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    // Formatter treats a Byte as unsigned for %X, so (byte)0xAB becomes "AB:". The
                    // last colon is removed below, turning {0x1A, 0xAB} into "1A:AB".
                    res1.append(String.format("%02X:", b));
                }

                if (res1.length() > 0) {
                    res1.deleteCharAt(res1.length() - 1);
                }
                return res1.toString();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Reached when there is no wlan0 interface or enumeration throws.
        return "02:00:00:00:00:00";
    }

    /**
     * Receives the cached or newly fixed location, and may receive null when none is known.
     */
    public interface LocationCallBack{
        void onLocation(Location location);
    }

    /**
     * Once a location has been cached, it is delivered at once and no further updates are
     * requested.
     */
    public static void requestLocation(Context context, final LocationCallBack callback){
        if(lastLocation != null){
            if(callback != null){
                callback.onLocation(lastLocation);
            }
            return;
        }

        String ACCESS_FINE_LOCATION = "android.permission.ACCESS_FINE_LOCATION";
        String ACCESS_COARSE_LOCATION = "android.permission.ACCESS_COARSE_LOCATION";

        // Both fine and coarse permissions must be granted. If either is missing, the callback
        // gets the current cache, which is null on this path.
        if(!hasPermissions(context, ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)){
            if(callback != null){
                callback.onLocation(lastLocation);
            }
            return;
        }

        try {
            LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
            if(locationManager == null){
                return;
            }

            // Asks the network provider for one fix. The null Looper makes callbacks run on the
            // calling thread's looper, so the calling thread needs one. The fix is cached for
            // every later call.
            locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    lastLocation = location;
                    if(callback != null) {
                        callback.onLocation(lastLocation);
                    }
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                    LogcatUtils.info(String.format("DeviceUtil : onStatusChanged:%s",status));
                }

                @Override
                public void onProviderEnabled(String provider) {
                    LogcatUtils.info("DeviceUtil : onProviderEnabled");
                }

                @Override
                public void onProviderDisabled(String provider) {
                    LogcatUtils.info("DeviceUtil : onProviderDisabled");
                    if(callback != null) {
                        callback.onLocation(lastLocation);
                    }
                }
            }, null);
        } catch (Exception e){
            LogcatUtils.info(String.format("DeviceUtil : Error:%s",e.toString()));
            if(callback != null){
                callback.onLocation(lastLocation);
            }
        }
    }

    /**
     * From API 28 the long version code is read; earlier releases only have the int field. The
     * result is 0 if the package is not found.
     */
    public static long getAppVersionCode(Context ctx){
        long code = 0;
        try {
            Context applicationContext = ctx.getApplicationContext();
            PackageManager packageManager = applicationContext.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(ctx.getPackageName(), 0);
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P){
                code = packageInfo.getLongVersionCode();
            } else {
                code = packageInfo.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogcatUtils.error(e.getMessage());
        }
        return code;
    }

    /**
     * The first call computes the flag and caches it. Three tests run in order, each overwriting
     * the flag, and the first true result returns. An exception returns false without caching
     * anything, so the next call runs the tests again.
     */
    public static boolean isEmulator() {
        if(emulatorFlag == null){
            try {
                emulatorFlag = Build.FINGERPRINT.startsWith("generic")
                        || Build.MODEL.contains("google_sdk")
                        || Build.MODEL.toLowerCase().contains("droid4x")
                        || Build.MODEL.contains("Emulator")
                        || Build.MODEL.contains("Android SDK built for x86")
                        || Build.MANUFACTURER.contains("Genymotion")
                        || Build.HARDWARE.equals("goldfish")
                        || Build.HARDWARE.equals("vbox86")
                        || Build.PRODUCT.equals("sdk")
                        || Build.PRODUCT.equals("google_sdk")
                        || Build.PRODUCT.equals("sdk_x86")
                        || Build.PRODUCT.equals("vbox86p")
                        // 夜神模拟器
                        || Build.BOARD.toLowerCase().contains("nox")
                        || Build.BOOTLOADER.toLowerCase().contains("nox")
                        || Build.HARDWARE.toLowerCase().contains("nox")
                        || Build.PRODUCT.toLowerCase().contains("nox")
                        || Build.SERIAL.toLowerCase().contains("nox");
                if(emulatorFlag){
                    return  true;
                }
                emulatorFlag = Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic");
                if(emulatorFlag){
                    return  true;
                }
                emulatorFlag = "google_sdk".equals(Build.PRODUCT);
                return emulatorFlag;
            }catch (Exception ignore){
                return  false;
            }
        }
        return emulatorFlag;
    }

    public static String getModel(){
        if(model == null){
            model = Build.MODEL;
        }
        return model;
    }

    /**
     * Under a loose level, the telephony ID wins, then the MAC. Otherwise, or when both are empty,
     * a new 32-hex-character UUID is made on each call; it is stable only because getDeviceHash
     * caches its digest.
     */
    private static String resolveDeviceId(Context context, PrivacyLevel level) {

        if (level.isLooseLevel()) {
            String id = getDeviceId(context);
            if (!TextUtils.isEmpty(id)) {
                return id;
            }

            id = getMacAddress(context);
            if (!TextUtils.isEmpty(id)) {
                return id;
            }
        }

        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * "" is cached as unresolved, so a failed read is retried on the next call.
     */
    public static String getAndroidId(Context context) {
        if (TextUtils.isEmpty(androidId)) {
            try{

                androidId = CommonUtil.nullToEmpty(
                        Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
            }catch (Exception ignored){
                androidId= "";
            }
        }

        return androidId;
    }

    /**
     * "SHA" selects SHA-1. BigInteger drops leading zeros, so a digest that starts with byte 0x0a
     * gives text starting "a…", shorter than 40 characters. Null input throws inside the try and
     * returns "".
     */
    public static String sha1Hex(String str){
        try {
            MessageDigest md = MessageDigest.getInstance("SHA");
            byte[] bytes = md.digest(str.getBytes(StandardCharsets.UTF_8));
            return new BigInteger(1, bytes).toString(16);
        } catch (Exception ignored){
            return "";
        }
    }

    /**
     * The first call with a non-null context fixes the digest for the whole process, including the
     * PrivacyLevel used on that call; later calls ignore their level. A null context returns null
     * and caches nothing.
     */
    public static String getDeviceHash(Context context, PrivacyLevel level) {

        if (deviceDigest == null) {
            if (context == null) return null;

            String androidId = "";
            if (level.isLooseLevel() && !TextUtils.isEmpty(getAndroidId(context))) {
                String aid = getAndroidId(context);
                if (!"9774d56d682e549c".equalsIgnoreCase(aid)) { // 排除固定的无效值
                    androidId = aid;
                }
            }

            String deviceId = resolveDeviceId(context, level);
            // The model is appended before hashing. For example, an ID "abc" and model "X1" hash
            // the string "abcX1".
            deviceDigest = sha1Hex((TextUtils.isEmpty(deviceId) ? androidId : deviceId) + getModel());
        }
        return deviceDigest;
    }
}
