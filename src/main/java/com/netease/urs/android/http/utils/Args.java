package com.netease.urs.android.http.utils;

/**
 * 参数检查
 */
public class Args {

    /**
     * Throws IllegalArgumentException naming the argument when it is null; returns it otherwise.
     */
    public static <T> T notNull(T argument, String name) {
        if (argument == null) {
            throw new IllegalArgumentException(name + " may not be null");
        }
        return argument;
    }
}
