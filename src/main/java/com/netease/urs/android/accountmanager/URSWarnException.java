/*
 * Unchecked exception for business-level problems; from wraps any exception as the cause, and both
 * throwException helpers throw instead of returning.
 */
package com.netease.urs.android.accountmanager;

/**
 * 业务逻辑异常（用户操作或需要提示),区别于系统异常{@link URSDangerException}
 */
public class URSWarnException extends RuntimeException {

    public URSWarnException() {
        super();
    }

    public static URSWarnException from(Exception e) {
        return new URSWarnException(e);
    }

    public static void throwException(Exception e) throws URSWarnException {
        throw from(e);
    }

    public URSWarnException(String detailMessage) {
        super(detailMessage);
    }


    /**
     * The detail sits in an inner warning used as the cause, so the thrown exception's message is
     * that cause's toString: the class name, a colon and the detail.
     */
    public static void throwException(Class<?> caller, String detail) {
        throw from(new URSWarnException(detail));
    }

    public URSWarnException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public URSWarnException(Throwable throwable) {
        super(throwable);
    }
}
