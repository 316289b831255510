/*
 * Carries one reply: the originating request and the raw stream, fixed at construction, plus the
 * body text, status code and target type filled in later. XHttpExecutor sets the type after the
 * interceptor chain returns, then reads either the body or the stream depending on the endpoint.
 */
package com.netease.urs.ext.http;

import java.io.InputStream;
import java.lang.reflect.Type;

public class XResponse {
    private final XRequest request;
    private final InputStream stream;

    private String body;
    private int statusCode;
    private Type responseType;

    public XResponse(XRequest request, InputStream stream) {
        this.request = request;
        this.stream = stream;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public Type getResponseType() {
        return responseType;
    }

    public String getBody() {
        return body;
    }

    public InputStream getStream() {
        return stream;
    }

    public XRequest getRequest() {
        return request;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setResponseType(Type responseType) {
        this.responseType = responseType;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
