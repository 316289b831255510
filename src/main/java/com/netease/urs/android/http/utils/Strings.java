/*
 * Small string helpers.
 */
package com.netease.urs.android.http.utils;

/**
 * 字符串工具
 */
public class Strings {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * 以 glue 连接各段
     */
    public static String implode(String glue, String[] parts) {
        StringBuilder builder = new StringBuilder();
        // For example, glue "," with {"a","b","c"} gives "a,b,c". An empty array gives "", and
        // null parts print as "null".
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                builder.append(glue);
            }
            builder.append(parts[i]);
        }
        return builder.toString();
    }
}
