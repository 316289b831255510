package com.netease.urs.modules.device;

/**
 * The device data of one moment. getAppVersion is the app's version name, getNetworkType the kind
 * of network, getLocalIp the device's IP address, and getDeviceId the id the server gave the
 * device.
 */
public class DeviceInformation {

    String androidId;
    String deviceBrand;
    String deviceId;
    boolean emulator;
    String imei;
    String latitude;
    String longitude;
    String macAddress;
    String model;
    String appVersion;
    String localIp;
    String networkType;
    String osVersion;
    String resolution;
    String simOperator;
    String uniqueId;

    public String getAndroidId() {
        return androidId;
    }

    public String getDeviceBrand() {
        return deviceBrand;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public boolean getEmulator() {
        return emulator;
    }

    public String getImei() {
        return imei;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getModel() {
        return model;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getLocalIp() {
        return localIp;
    }

    public String getNetworkType() {
        return networkType;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getResolution() {
        return resolution;
    }

    public String getSimOperator() {
        return simOperator;
    }

    public String getUniqueId() {
        return uniqueId;
    }
}
