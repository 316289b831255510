/*
 * Provides AES in ECB mode with PKCS5 padding, where keys and ciphertext are exchanged as hex
 * strings, plus an MD5 hex digest helper. Both AES methods decode the hex key with hexToBytes.
 * Encryption hex-encodes its output through bytesToHex and appendHexByte, while decryption
 * hex-decodes its input. Any failure inside the cipher work is traced and rethrown as the app's
 * DecryptionException or EncryptionException.
 */
package com.netease.urs.android.accountmanager.tools;

import android.text.TextUtils;

import com.netease.am.library.exception.DecryptionException;
import com.netease.am.library.exception.EncryptionException;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import ray.toolkit.pocketx.tool.XTrace;

/**
 * 加密相关
 */
public class Ciphers {
    /**
     * appendHexByte uses this string table, while md5Hex uses the char array below. Both hold the
     * same lowercase digits.
     */
    private final static String HEX_DIGITS = "0123456789abcdef";
    static char[] HEX_DIGIT_CHARS = new char[] { '0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

    /**
     * AES/ECB/PKCS5Padding - HEX形式
     */
    public static String decryptAes(String hex, String decriptKey) throws DecryptionException {
        // A null or empty key is rejected before any cipher work starts.
        if (TextUtils.isEmpty(decriptKey)) {
            throw new EncryptionException("DK0");
        }
        try {
            byte[] raw = hexToBytes(hex);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // The hex key becomes the raw AES key, so 32, 48 or 64 hex characters give a 16, 24 or
            // 32 byte key. Any other length fails in init and comes out as a DecryptionException.
            SecretKeySpec skeySpec = new SecretKeySpec(hexToBytes(decriptKey), "AES");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            byte[] result = cipher.doFinal(raw);
            return new String(result, "UTF-8");
        } catch (Exception e) {
            XTrace.simpleStackTrace(e);
            throw new DecryptionException(e);
        }
    }

    /**
     * AES/ECB/PKCS5Padding - HEX形式
     */
    public static String encryptAes(String clear, String encriptKey) throws EncryptionException {
        if (TextUtils.isEmpty(encriptKey)) {
            throw new EncryptionException("EK0");
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            SecretKeySpec skeySpec = new SecretKeySpec(hexToBytes(encriptKey), "AES");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
            // getBytes() uses the platform default charset, which is UTF-8 on Android, matching
            // the UTF-8 decode in decryptAes. A null input fails here and comes out as an
            // EncryptionException.
            byte[] encrypted = cipher.doFinal(clear.getBytes());
            return bytesToHex(encrypted);
        } catch (Exception e) {
            XTrace.simpleStackTrace(e);
            throw new EncryptionException(e);
        }
    }


    /**
     * Each pair of characters is parsed in base 16. For example, "0aff" gives {0x0A, -1}, because
     * 255 narrows to the byte -1. An odd trailing character is ignored, and a non-hex pair throws
     * NumberFormatException.
     */
    public static byte[] hexToBytes(String hexString) {
        int len = hexString.length() / 2;
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++)
            result[i] = Integer.valueOf(hexString.substring(2 * i, 2 * i
                    + 2), 16).byteValue();
        return result;
    }

    public static final String md5Hex(String s) {
        // A null or empty input returns an empty string instead of the digest.
        if (TextUtils.isEmpty(s)) {
            return "";
        }
        try {
            byte[] btInput = s.getBytes();
            // 获得MD5摘要算法的 MessageDigest 对象
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            // 使用指定的字节更新摘要
            mdInst.update(btInput);
            // 获得密文
            byte[] md = mdInst.digest();
            // 把密文转换成十六进制的字符串形式
            int j = md.length;
            char str[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                // The byte is sign-extended to an int before the shift, and the 0xf mask keeps
                // only the high nibble. For example, 0xAB is 0xFFFFFFAB, which shifts to
                // 0x0FFFFFFA, and masking gives 0xA, or 'a'.
                str[k++] = HEX_DIGIT_CHARS[byte0 >>> 4 & 0xf];
                str[k++] = HEX_DIGIT_CHARS[byte0 & 0xf];
            }
            return new String(str);
        } catch (Exception e) {
            // On any failure the input string comes back unchanged instead of a digest.
            return s;
        }
    }

    /**
     * byte[]转换成16进制String
     *
     * @param bts 要转换的byte数组
     * @return 转换后的String
     */
    private static String bytesToHex(byte[] bts) {
        if (bts == null) {
            return "";
        }
        StringBuffer sb = new StringBuffer(bts.length * 2);
        for (int i = 0; i < bts.length; i++) {
            appendHexByte(sb, bts[i]);
        }
        return sb.toString();
    }

    /**
     * 追加字节的hex形式字符串到buffer中
     */
    private static void appendHexByte(StringBuffer buf, byte b) {
        // Splits the byte into a high and a low nibble. The mask also removes the sign bits that
        // >> carries in for negative bytes.
        buf.append(HEX_DIGITS.charAt((b >> 4) & 0x0f)).append(
                HEX_DIGITS.charAt(b & 0x0f));
    }
}
