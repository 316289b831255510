/*
 * Unchecked exception for a rejected request URL, with a message and an optional cause.
 */
package com.netease.urs.android.http;

/**
 * 请求的 URL 为空或不合法
 */
public class URLInvalidException extends RuntimeException {

    public URLInvalidException(String message) {
        super(message);
    }

    public URLInvalidException(String message, Throwable cause) {
        super(message, cause);
    }
}
