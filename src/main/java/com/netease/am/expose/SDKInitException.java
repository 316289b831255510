/*
 * An unchecked exception for SDK initialization failures. Its four constructors pass the message
 * and cause straight to RuntimeException.
 */
package com.netease.am.expose;

/**
 * SDK初始化相关的异常
 */
public class SDKInitException extends RuntimeException {

    public SDKInitException() {
    }

    public SDKInitException(String detailMessage) {
        super(detailMessage);
    }

    public SDKInitException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public SDKInitException(Throwable throwable) {
        super(throwable);
    }
}
