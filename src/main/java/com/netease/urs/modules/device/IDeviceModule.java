package com.netease.urs.modules.device;

public interface IDeviceModule extends IDeviceApi {

    /**
     * The device data the requests carry, read now.
     */
    DeviceInformation getDeviceInformation();

    /**
     * Asks the server for this device's id unless it is known or being asked for.
     */
    void fetchDeviceId();

    /**
     * Reports the device data to the server, tagged with the id of the request it goes with.
     */
    void reportDeviceInfo(String rtid);
}
