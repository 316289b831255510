/*
 * Server-side HTTP error whose two constructors set the category to 0 and carry either a message
 * or a cause.
 */
package com.netease.am.http.refactor.error;

/**
 * 服务端错误异常
 */
public class HttpServerError extends URSHttpException{

    public HttpServerError(int errorCode,String message) {
        super(0,errorCode, message);
    }

    public HttpServerError(int errorCode, Throwable throwable) {
        super(0,errorCode,throwable);
    }
}
