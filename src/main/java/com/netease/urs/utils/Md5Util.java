package com.netease.urs.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class Md5Util {

    /**
     * Lower-case hex MD5 of the UTF-8 bytes; null gives null.
     */
    public static String md5(String text) {
        if (text == null) {
            return null;
        }
        try {
            return HexUtil.bytesToHex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return null;
        }
    }
}
