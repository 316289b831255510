/*
 * Keeps a 2048-bit RSA key pair in the Android key store under a given alias and converts text
 * with it. encrypt uses the certificate's public key and returns the ciphertext as hex. decrypt
 * turns the hex back into bytes and uses the private key. Both methods create the pair on first
 * use through generateKeyPair, which returns at once if the alias already exists. Empty input, or
 * an entry that is not a private-key entry, yields null instead of an exception.
 */
package com.netease.urs.utils.keystore;

import android.content.Context;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.TextUtils;

import com.netease.urs.utils.HexUtil;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.security.auth.x500.X500Principal;

 class RSAKeyStore {

    /**
     * 创建秘钥对
     */
    public static void generateKeyPair(Context ctx,String alias) throws Exception {
        if (KeyStoreUtil.hasAlias(alias)) {
            return;
        }
        String algorithm = KeyProperties.KEY_ALGORITHM_RSA;
        // With this provider the generated pair is saved in the platform key store under the
        // alias.
        KeyPairGenerator generator = KeyPairGenerator.getInstance(algorithm, "AndroidKeyStore");
        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        // The certificate is valid from now until 999 years later.
        end.add(Calendar.YEAR, 999);
        // API 23 and above use KeyGenParameterSpec, which restricts the key to encrypt/decrypt
        // with PKCS1 padding, matching the cipher used below. Older versions use
        // KeyPairGeneratorSpec, which needs a Context plus a certificate subject and serial
        // number.
        if (Build.VERSION.SDK_INT >= 23) {
            generator.initialize(new KeyGenParameterSpec.Builder(
                    alias,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setDigests(KeyProperties.DIGEST_SHA512)
                    .setKeySize(2048)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                    .setCertificateNotBefore(start.getTime())
                    .setCertificateNotAfter(end.getTime())
                    .build());
        } else {
            KeyPairGeneratorSpec.Builder builder = new KeyPairGeneratorSpec.Builder(ctx.getApplicationContext())
                    .setAlias(alias)
                    .setKeySize(2048)
                    .setSubject(new X500Principal(alias))
                    .setSerialNumber(BigInteger.TEN)
                    .setStartDate(start.getTime())
                    .setEndDate(end.getTime());
            generator.initialize(builder.build());
        }
        // The returned pair is not kept; later calls fetch it again by alias.
        generator.generateKeyPair();
    }

    /**
     * 加密
     */
    public static String encrypt(Context ctx,String alias, String clearText) throws Exception {
        if (TextUtils.isEmpty(clearText)) {
            return null;
        }
        if (!KeyStoreUtil.hasAlias(alias)) {
            // 创建秘钥对
            generateKeyPair(ctx,alias);
        }
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        // Android key store entries have no password, so the protection parameter is null.
        KeyStore.Entry keyEntry = keyStore.getEntry(alias, null);
        if (keyEntry instanceof KeyStore.PrivateKeyEntry) {
            KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) keyEntry;
            PublicKey publicKey = privateKeyEntry.getCertificate().getPublicKey();
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding"); // 不要传provider
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            // PKCS1 padding with a 2048-bit key accepts at most 256 - 11 = 245 input bytes, so
            // longer UTF-8 text makes doFinal throw. The output is always 256 bytes.
            byte[] bytes = cipher.doFinal(clearText.getBytes(StandardCharsets.UTF_8));
            return HexUtil.bytesToHex(bytes);
        }
        return null;
    }

    /**
     * 解密
     */
    public static String decrypt(Context ctx,String alias, String encryptedText) throws Exception {
        if (TextUtils.isEmpty(encryptedText)) {
            return null;
        }
        if (!KeyStoreUtil.hasAlias(alias)) {
            // 创建秘钥对
            generateKeyPair(ctx,alias);
        }
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        KeyStore.Entry keyEntry = keyStore.getEntry(alias, null);
        if (keyEntry instanceof KeyStore.PrivateKeyEntry) {
            KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) keyEntry;
            PrivateKey privateKey = privateKeyEntry.getPrivateKey();
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            // The input must be hex produced by encrypt; it is converted back to the 256-byte
            // ciphertext before decryption.
            byte[] bytes = cipher.doFinal(HexUtil.hexToBytes(encryptedText));
            return new String(bytes, StandardCharsets.UTF_8);
        }
        return null;
    }

}
