package com.netease.android.extension.servicekeeper.error;

/**
 * A service is already registered under the unique id.
 */
public class SDKServiceAlreadyRegisteredException extends SDKServiceKeeperException {

    public SDKServiceAlreadyRegisteredException(String message) {
        super(message);
    }
}
