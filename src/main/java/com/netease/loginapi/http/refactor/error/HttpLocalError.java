/*
 * Base for errors raised on the client side of an HTTP exchange; its constructors are protected,
 * so outside this package instances come from subclasses such as ConnectError and HttpIOError,
 * which supply their own category.
 */
package com.netease.loginapi.http.refactor.error;

public class HttpLocalError extends URSHttpException {

    protected HttpLocalError(int category, int code, String message) {
        super(category, code, message);
    }

    protected HttpLocalError(int category, int code, Throwable error) {
        super(category, code, error);
    }

    protected HttpLocalError(int code, String message) {
        super(code, message);
    }

    protected HttpLocalError(int code, Throwable error) {
        super(code, error);
    }
}
