/*
 * String helpers; randomUUIDString gives a random UUID in its hyphenated text form.
 */
package com.netease.android.extension.ext;

import java.util.UUID;

public final class StringExt {

    public static String randomUUIDString() {
        return UUID.randomUUID().toString();
    }
}
