/*
 * Contract for recording one SDK log event and for forcing pending logs to upload.
 */
package com.netease.urs.modules.sdklog;

public interface ISDKLogModule {

    void log(SDKLogInfo log);

    void uploadImmediately();
}
