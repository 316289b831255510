/*
 * Immutable status code and reason phrase of a response.
 */
package com.netease.urs.android.http.protocol;

/**
 * 响应的状态行
 */
public class StatusLine {

    private final int statusCode;
    private final String reasonPhrase;

    public StatusLine(int statusCode, String reasonPhrase) {
        this.statusCode = statusCode;
        this.reasonPhrase = reasonPhrase;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getReasonPhrase() {
        return reasonPhrase;
    }

    @Override
    public String toString() {
        // For example, 404 with "Not Found" gives "404 Not Found"; a null reason prints as "null".
        return statusCode + " " + reasonPhrase;
    }
}
