/*
 * Encrypts and decrypts text with SM4 in CBC mode through the Bouncy Castle provider. Key and IV
 * are given as hex strings, and ciphertext is carried as lowercase hex. Random tokens are made by
 * hashing 32 random characters with Md5Util. The public encrypt and decrypt catch every exception:
 * encrypt returns null, and decrypt returns its input unchanged.
 */
package com.netease.urs.utils;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class URSSMUtil {


    public static String generateRandomToken() {
        String characters = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
        // SecureRandom picks each of the 32 characters uniformly from the 62 digits and letters.
        Random random = new SecureRandom();
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < 32; i++) {
            int index = random.nextInt(characters.length());
            char randomChar = characters.charAt(index);
            stringBuilder.append(randomChar);
        }
        String charToMd5 = stringBuilder.toString();
        return Md5Util.md5(charToMd5);
    }

    private static String encryptHex(String key, String iv, String data) throws Exception {
        // SM4 takes a 16-byte key and a 16-byte IV, so both hex strings need 32 digits; other byte
        // lengths make cipher init throw.
        byte[] keyBytes = HexUtil.hexToBytes(key);
        byte[] ivBytes = HexUtil.hexToBytes(iv);

        Cipher cipher = createCipher(Cipher.ENCRYPT_MODE, keyBytes, ivBytes);
        // The text is encoded with the platform default charset, and decryptHex decodes its result
        // the same way.
        byte[] encryptedBytes = cipher.doFinal(data.getBytes());
        return HexUtil.bytesToHex(encryptedBytes);
    }


    public static String decrypt(String key, String iv, String data) {
        try {
            return decryptHex(key, iv, data);
        } catch (Exception e) {
            e.printStackTrace();
            return data;
        }
    }

    public static String encrypt(String key, String iv, String data) {
        try {
            return encryptHex(key, iv, data);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String decryptHex(String key, String iv, String encryptedDataHex) throws Exception {
        byte[] keyBytes = HexUtil.hexToBytes(key);
        byte[] ivBytes = HexUtil.hexToBytes(iv);

        Cipher cipher = createCipher(Cipher.DECRYPT_MODE, keyBytes, ivBytes);
        byte[] decryptedBytes = cipher.doFinal(HexUtil.hexToBytes(encryptedDataHex));
        return new String(decryptedBytes);
    }

    private static Cipher createCipher(int opMode, byte[] keyBytes, byte[] ivBytes) throws InvalidKeyException, InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchPaddingException {
        // A new provider instance is passed on each call rather than registered globally.
        // PKCS7Padding fills out the last 16-byte block, so 5 bytes of text give 16 bytes (32 hex
        // digits) and 16 bytes give 32.
        Cipher cipher = Cipher.getInstance("SM4/CBC/PKCS7Padding", new BouncyCastleProvider());
        SecretKeySpec key = new SecretKeySpec(keyBytes, "SM4");
        IvParameterSpec iv = new IvParameterSpec(ivBytes);
        cipher.init(opMode, key, iv);
        return cipher;
    }
}
