package com.sina.weibo.sdk.common;

/**
 * Stand-in for the Weibo SDK's error (the served package can't load on a JVM host).
 */
public class UiError {

    public int errorCode;
    public String errorMessage;

    public UiError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
