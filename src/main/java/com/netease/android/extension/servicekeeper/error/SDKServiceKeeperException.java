package com.netease.android.extension.servicekeeper.error;

/**
 * A service keeper could not do what it was asked.
 */
public class SDKServiceKeeperException extends Exception {

    public SDKServiceKeeperException(String message) {
        super(message);
    }
}
