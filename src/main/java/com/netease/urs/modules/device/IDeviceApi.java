package com.netease.urs.modules.device;

/**
 * What the SDK tells its users about the device.
 */
public interface IDeviceApi {

    /**
     * The device id the server gave this device, or null before it has answered.
     */
    String getDeviceIdFromCache();
}
