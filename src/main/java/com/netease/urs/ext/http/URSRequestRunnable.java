/*
 * Abstract Runnable that holds the request URL, so a queued task can report which address it
 * serves.
 */
package com.netease.urs.ext.http;

public abstract class URSRequestRunnable implements Runnable {
    private final String url;

    public URSRequestRunnable(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
