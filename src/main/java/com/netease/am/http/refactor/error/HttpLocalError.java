/*
 * Base type for HTTP errors raised on the device. Its protected constructors pass a message or a
 * cause, with or without a category, on to URSHttpException, so only subclasses create it.
 */
package com.netease.am.http.refactor.error;

/**
 * 表示本地错误的错误类型
 */
public class HttpLocalError extends URSHttpException {

    protected HttpLocalError(int errorCode, Throwable tr) {
        super(errorCode, tr);
    }

    protected HttpLocalError(int errorCode, String msg) {
        super(errorCode, msg);
    }

    protected HttpLocalError(int category, int errorCode, String msg) {
        super(category, errorCode, msg);
    }

    protected HttpLocalError(int category, int errorCode, Throwable tr) {
        super(category, errorCode, tr);
    }
}
