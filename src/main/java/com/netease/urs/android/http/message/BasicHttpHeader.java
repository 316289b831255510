/*
 * Immutable header with value equality; HttpExecutor relies on this to skip duplicate extra
 * headers.
 */
package com.netease.urs.android.http.message;

import com.netease.urs.android.http.Header;

/**
 * 名字与值都相同的两个头相等
 */
public class BasicHttpHeader implements Header {

    private final String name;
    private final String value;

    public BasicHttpHeader(String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Header)) {
            return false;
        }
        Header h = (Header) o;
        // Matches any Header with the same name and value, compared case-sensitively; a null field
        // compares as the text "null".
        return String.valueOf(name).equals(String.valueOf(h.getName()))
                && String.valueOf(value).equals(String.valueOf(h.getValue()));
    }

    @Override
    public int hashCode() {
        // Built from the same two strings as equals, so equal headers get equal hashes.
        return String.valueOf(name).hashCode() * 31 + String.valueOf(value).hashCode();
    }

    @Override
    public String toString() {
        return name + ": " + value;
    }
}
