package com.netease.android.extension.servicekeeper.error;

/**
 * No service is registered under the unique id.
 */
public class SDKServiceNotFoundException extends SDKServiceKeeperException {

    public SDKServiceNotFoundException(String message) {
        super(message);
    }
}
