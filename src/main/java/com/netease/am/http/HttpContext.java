/*
 * Bundles the request being executed with the builder that described it; ResponseReader.read
 * receives it, so a reader can see both. The no-argument constructor leaves both null until the
 * setters fill them.
 */
package com.netease.am.http;

import com.netease.urs.android.http.HttpRequest;

/**
 * Http 请求的执行上下文
 */
public class HttpContext {
    private HttpRequest request;
    private HttpCommsBuilder commsBuilder;

    public HttpContext() {

    }

    public void setRequest(HttpRequest request) {
        this.request = request;
    }

    public HttpRequest getRequest() {
        return request;
    }

    public HttpContext(HttpRequest request, HttpCommsBuilder commsBuilder) {
        this.request = request;
        this.commsBuilder = commsBuilder;
    }

    public HttpCommsBuilder getCommsBuilder() {
        return commsBuilder;
    }

    public void setCommsBuilder(HttpCommsBuilder commsBuilder) {
        this.commsBuilder = commsBuilder;
    }
}
