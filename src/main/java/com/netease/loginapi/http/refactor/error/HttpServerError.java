/*
 * Server-reported HTTP error whose constructors always set category 0 and forward the code with a
 * message or cause.
 */
package com.netease.loginapi.http.refactor.error;

public class HttpServerError extends URSHttpException {

    public HttpServerError(int code, String message) {
        super(0, code, message);
    }

    public HttpServerError(int code, Throwable e) {
        super(0, code, e);
    }
}
