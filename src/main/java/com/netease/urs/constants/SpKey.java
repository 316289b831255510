/*
 * Keys for stored values such as the token, username and device details; each constant carries the
 * exact key string returned by getKeyName, which can differ from the constant's name, e.g. APP_ID
 * uses "id".
 */
package com.netease.urs.constants;

public enum SpKey {

    APP_ID("id"),
    TOKEN("token"),
    USERNAME("username"),
    ALIASUSER("aliasuser"),
    HAS_PASSWORD("hasPassword"),
    MIGRATE_TAG("migrateTag"),
    RESOLUTION("resolution"),
    EMULATOR("emulator"),
    DEVICE_ID("deviceId"),
    IMEI("IMEI"),
    MAC_ADDRESS("macAddress"),
    ANDROID_ID("androidId"),
    URS_VERSION_NAME("ursVersionName");

    private final String keyName;

    SpKey(String keyName) {
        this.keyName = keyName;
    }

    public String getKeyName() {
        return keyName;
    }
}
