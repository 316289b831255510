/*
 * Wraps RSA with PKCS#1 v1.5 padding. rsaEncrypt takes a Base64 X.509 public key and UTF-8 text
 * and returns Base64 ciphertext; rsaDecrypt takes a Base64 PKCS#8 private key and Base64
 * ciphertext and returns the text. Null input passes through as null, while an empty key or any
 * failure is thrown as URSException: 661002 for encryption and 661003 for decryption.
 */
package com.netease.urs.utils;

import android.text.TextUtils;
import android.util.Base64;

import com.netease.urs.err.URSException;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA 加解密
 * 加密算法RSA
 */

public class RSAUtils {

    /**
     * RSA解密
     *
     * @param cipherText 要解密的内容 base64编码
     * @param key        解密的私钥 base64编码
     * @return 解密后的内容 如果解密失败 抛出异常URSException
     */
    public static String rsaDecrypt(String cipherText, String key) throws URSException {
        if(cipherText == null){
            return null;
        }

        if (TextUtils.isEmpty(key)) {
            throw URSException.create(661003, "RSA解密Key为空");
        }

        try {
            // Line breaks are removed first, matching the line-wrapped output that Base64.DEFAULT
            // gives in rsaEncrypt.
            byte[] bytes = Base64.decode(cipherText.replace("\n", ""), Base64.DEFAULT);
            byte[] data = Base64.decode(key, Base64.DEFAULT);
            PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(data);
            KeyFactory keyf = KeyFactory.getInstance("RSA");
            PrivateKey privateKey = keyf.generatePrivate(priPKCS8);
            Cipher cipher = Cipher.getInstance("RSA/None/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            // The plaintext bytes are decoded with the platform default charset, which is UTF-8 on
            // Android.
            return new String(cipher.doFinal(bytes));
        } catch (Exception e) {
            throw URSException.create(661003, "RSA解密失败", e);
        }
    }

    /**
     * RSA加密
     *
     * @param content 要加密后的内容 UTF-8编码
     * @param key     加密的公钥 base64编码
     * @return 加密后的内容 base64编码
     * 如果加密失败 抛出异常URSException
     */
    public static String rsaEncrypt(String content, String key) throws URSException {
        if (content == null) {
            return content;
        }

        if (TextUtils.isEmpty(key)) {
            throw URSException.create(661002, "RSA加密Key为空");
        }

        try {
            byte[] data = Base64.decode(key, Base64.DEFAULT);
            X509EncodedKeySpec x509 = new X509EncodedKeySpec(data);
            KeyFactory keyf = KeyFactory.getInstance("RSA");
            PublicKey publicKey = keyf.generatePublic(x509);
            Cipher cipher = Cipher.getInstance("RSA/None/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            // PKCS#1 v1.5 padding takes 11 bytes of each block, so content is limited to the key
            // size minus 11 bytes, e.g. 117 bytes for a 1024-bit key; longer input fails and
            // becomes error 661002.
            byte[] bytes = cipher.doFinal(content.getBytes(StandardCharsets.UTF_8));
            // Base64.DEFAULT wraps long output into lines and ends it with a newline.
            return Base64.encodeToString(bytes, Base64.DEFAULT);
        } catch (Exception e) {
            throw URSException.create(661002, "RSA加密失败", e);
        }

    }
}
