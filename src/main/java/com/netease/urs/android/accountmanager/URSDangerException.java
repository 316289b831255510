/*
 * Checked exception for system-level failures, kept apart from the unchecked URSWarnException; its
 * four constructors mirror Exception's, and SecureManager uses the cause form to wrap cipher
 * errors.
 */
package com.netease.urs.android.accountmanager;

/**
 * 系统异常,区别于业务异常{@link URSWarnException}
 */
public class URSDangerException extends Exception {

    public URSDangerException() {
        super();
    }

    public URSDangerException(String detailMessage) {
        super(detailMessage);
    }

    public URSDangerException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public URSDangerException(Throwable throwable) {
        super(throwable);
    }
}
