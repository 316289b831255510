/*
 * Ordered list of headers in the order they were added. Null headers are dropped, and name lookups
 * ignore case and skip any header whose name is null.
 */
package com.netease.urs.android.http.message;

import com.netease.urs.android.http.Header;

import java.util.ArrayList;
import java.util.List;

/**
 * 一组头, 按名字查找时不区分大小写
 */
public class HeaderGroup {

    private final List<Header> headers = new ArrayList<>();

    public void addHeader(Header header) {
        if (header != null) {
            headers.add(header);
        }
    }

    /**
     * 以给定的头替换全部的头, null 则清空
     */
    public void setHeaders(List<Header> list) {
        headers.clear();
        if (list != null) {
            for (Header header : list) {
                addHeader(header);
            }
        }
    }

    public boolean containsHeader(String name) {
        return getFirstHeader(name) != null;
    }

    /**
     * Returns the earliest match, so when a name repeats, the first one added wins. A null name
     * matches nothing and returns null.
     */
    public Header getFirstHeader(String name) {
        for (Header header : headers) {
            if (header.getName() != null && header.getName().equalsIgnoreCase(name)) {
                return header;
            }
        }
        return null;
    }

    public Header[] getHeaders(String name) {
        List<Header> found = new ArrayList<>();
        for (Header header : headers) {
            if (header.getName() != null && header.getName().equalsIgnoreCase(name)) {
                found.add(header);
            }
        }
        // Always a new array, empty when nothing matches, so callers may change it.
        return found.toArray(new Header[0]);
    }

    public List<Header> getAllHeaders() {
        // A copy, so changes to the returned list leave the group untouched.
        return new ArrayList<>(headers);
    }
}
