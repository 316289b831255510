package com.netease.am.util;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs a text with a key: HMAC-SHA256 of the text's UTF-8 bytes, as lower-case hex.
 */
public class NetEaseSignUtil {

    public static String sign(String key, String content) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes("utf-8"), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(content.getBytes("utf-8"))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
