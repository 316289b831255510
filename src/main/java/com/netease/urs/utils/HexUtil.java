/*
 * Converts between hex text and bytes. hexToBytes parses pairs of hex digits; stringToHex encodes
 * a string's UTF-8 bytes through bytesToHexUpper; bytesToHex gives the lowercase form by nibble
 * table lookup.
 */
package com.netease.urs.utils;

import java.nio.charset.StandardCharsets;

public class HexUtil {
    public static byte[] hexToBytes(String str){
        if (str == null) {
            return null;
        }
        // Each pair of characters becomes one byte, so an odd final character is dropped; radix 16
        // accepts either case and byteValue keeps the low eight bits, e.g. "0aFF" gives {10, -1}.
        byte[] bytes = new byte[str.length()/2];
        for(int i=0;i<bytes.length;i++)
            bytes[i]=Integer.valueOf(str.substring(2 * i, 2 * i + 2), 16).byteValue();
        return bytes;
    }

    public static String stringToHex(String demo) {
        if (demo == null) {
            return null;
        }
        byte[] bytes = demo.getBytes(StandardCharsets.UTF_8);
        return bytesToHexUpper(bytes);
    }

    public static String bytesToHexUpper(byte[] utfData) {
        StringBuilder hexBuffer = new StringBuilder();
        if (utfData == null) {
            return hexBuffer.toString().toUpperCase();
        }
        for (byte utfDatum : utfData) {
            // 取出字节的低八位
            int bt = utfDatum & 0xFF;

            // 转换为16进制字符
            String hexStr = Integer.toHexString(bt);

            // toHexString drops leading zeros, so values below 16 get a 0 pad: byte 10 gives "a",
            // stored as "0A".
            if (hexStr.length() == 1){
                hexBuffer.append("0");
                hexBuffer.append(hexStr);
            }else{
                hexBuffer.append(hexStr);
            }
        }
        return hexBuffer.toString().toUpperCase();
    }


    /**
     *
     * @param byteArray byte array
     * @return hex字符串
     */
    public static String bytesToHex(byte[] byteArray) {
        if (byteArray == null) {
            return "";
        }
        final char[] chars = "0123456789abcdef".toCharArray();
        StringBuilder sb = new StringBuilder(byteArray.length * 2);
        for (final byte b : byteArray) {
            // The mask undoes sign extension: byte -1 shifts to -1, masks to 15 and gives "ff".
            sb.append(chars[(b >> 4) & 0x0f]);
            sb.append(chars[b & 0x0f]);
        }
        return sb.toString();
    }

}
