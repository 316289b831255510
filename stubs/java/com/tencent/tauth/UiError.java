package com.tencent.tauth;

/**
 * Stand-in for the QQ open SDK's error (the SDK is not served by a registry).
 */
public class UiError {

    public int errorCode;
    public String errorMessage;

    public UiError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
