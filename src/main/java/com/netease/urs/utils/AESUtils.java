/*
 * AES helpers that take and return hex text: CBC encryption and decryption use a hex key and IV,
 * and ECB decryption uses only a hex key. Plaintext is always UTF-8, and HexUtil converts between
 * hex and bytes on both sides. A null source returns null. An empty key or IV, or any cipher
 * failure, becomes a URSException with code 661002 for encryption or 661003 for decryption.
 */
package com.netease.urs.utils;

import android.text.TextUtils;

import com.netease.urs.err.URSException;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESUtils {

    /**
     * After hex decoding, the key must be 16, 24 or 32 bytes and the IV 16 bytes. Otherwise
     * cipher.init throws, and the catch below wraps the error.
     */
    public static String encryptCbc(String sSrc, String sKey, String siv) throws URSException {
        if (sSrc == null) {
            return null;
        }
        try {
            // This exception is thrown inside the try, so the catch rewraps it under the generic
            // failure message with the same code, and the empty-key exception becomes its cause.
            if (TextUtils.isEmpty(sKey) || TextUtils.isEmpty(siv)) {
                throw URSException.create(661002, "AES CBC加密key为空");
            }
            byte[] key = HexUtil.hexToBytes(sKey);
            SecretKeySpec secretKey = new SecretKeySpec(key, "AES");
            // The transformation name must match the one in decryptCbc, or round trips fail on
            // padding.
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(HexUtil.hexToBytes(siv)));
            byte[] bytes = cipher.doFinal(sSrc.getBytes(StandardCharsets.UTF_8));
            return HexUtil.bytesToHex(bytes);
        } catch (Exception e) {
            throw URSException.create(661002, "AES CBC加密失败",e);
        }
    }

    /**
     * This reverses encryptCbc. It needs the same hex key and IV, and it fails with 661003 on a
     * bad pad or bad hex.
     */
    public static String decryptCbc(String sSrc, String sKey, String siV) throws URSException {
        if(sSrc == null) {
            return null;
        }
        try {
            if (TextUtils.isEmpty(sKey) || TextUtils.isEmpty(siV)) {
                throw URSException.create(661003,"AES CBC解密key为空");
            }
            byte[] bytes = HexUtil.hexToBytes(sSrc);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            SecretKeySpec secretKey = new SecretKeySpec(HexUtil.hexToBytes(sKey), "AES");
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(HexUtil.hexToBytes(siV)));
            byte[] decryptedBytes = cipher.doFinal(bytes);
            return new String(decryptedBytes, StandardCharsets.UTF_8);
        } catch (Exception e){
            throw URSException.create(661003, "AES CBC解密失败", e);
        }
    }

    public static String decryptEcb(String sSrc, String sKey) throws URSException {
        if(sSrc == null) {
            return null;
        }
        // This check sits outside the try, so an empty key reaches the caller with its own message
        // and is not logged.
        if (TextUtils.isEmpty(sKey)) {
            throw URSException.create(661003,"AES解密Key为空");
        }
        try {
            byte[] bytes = HexUtil.hexToBytes(sSrc);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            SecretKeySpec secretKey = new SecretKeySpec(HexUtil.hexToBytes(sKey), "AES");
            // ECB takes no IV, so the same key always decrypts the same ciphertext to the same
            // text.
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            byte[] decryptedBytes = cipher.doFinal(bytes);
            return new String(decryptedBytes, StandardCharsets.UTF_8);
        } catch (Exception e){
            LogcatUtils.errorWithThrowable("AESUtils", e);
            throw URSException.create(661003, "AES解密失败", e);
        }
    }
}
