/*
 * Base for messages such as HttpResponse. It keeps the headers in one HeaderGroup and forwards
 * each call to it, so name lookups ignore case and null headers are dropped.
 */
package com.netease.urs.android.http.message;

import com.netease.urs.android.http.Header;

import java.util.List;

/**
 * 带有一组头的 HTTP 报文
 */
public abstract class AbstractHttpMessage {

    private final HeaderGroup headerGroup = new HeaderGroup();

    public void addHeader(Header header) {
        headerGroup.addHeader(header);
    }

    public Header getFirstHeader(String name) {
        return headerGroup.getFirstHeader(name);
    }

    public Header[] getHeaders(String name) {
        return headerGroup.getHeaders(name);
    }

    public List<Header> getAllHeaders() {
        return headerGroup.getAllHeaders();
    }
}
