/*
 * Immutable parameter holding a name and a value.
 */
package com.netease.urs.android.http.message;

import com.netease.urs.android.http.NameValuePair;

public class BasicNameValuePair implements NameValuePair {

    private final String name;
    private final String value;

    public BasicNameValuePair(String name, String value) {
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
    public String toString() {
        // Plain text with no URL encoding; for example, ("a", null) gives "a=null".
        return name + "=" + value;
    }
}
