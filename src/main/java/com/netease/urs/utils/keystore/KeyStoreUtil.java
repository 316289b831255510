/*
 * Picks one of two key sources per channel and encrypts or decrypts text with it. ensureKeyStore
 * first tries to create an RSA key pair in the Android key store under "<channel>_local". Only if
 * that throws does it write the AES key-store file instead. encrypt and decrypt use AES-CBC with
 * the file key whenever that file exists, and the RSA pair otherwise. Because the file's presence
 * selects the branch, ciphertext can only be decrypted while the same source is still selected.
 */
package com.netease.urs.utils.keystore;

import android.content.Context;

import com.netease.urs.err.URSException;
import com.netease.urs.utils.AESUtils;

import java.security.KeyStore;

public class KeyStoreUtil {

    /**
     * For example, channel "game" gives alias "game_local".
     */
    private static String localAlias(String channel) {
        return channel + "_" + "local";
    }

    /**
     * 判断密钥是否存在，不存在再次创建
     * 优先创建RSA密钥，失败时使用本地文件存储
     */
    public static void ensureKeyStore(Context ctx, String channel) throws URSException {
        // Only the file is checked here; an existing RSA alias is detected inside
        // RSAKeyStore.generateKeyPair.
        if (KeyStoreFileUtil.keyStoreExists(ctx, channel)) {
            return;
        }
        try {
            createRsaKey(ctx, channel);
        } catch (Exception e) {
            // The file is the fallback; if it also fails, the caller gets code 661001 from
            // createKeyStore.
            KeyStoreFileUtil.createKeyStore(ctx, channel);
        }
    }

    private static void createRsaKey(Context ctx,String channel) throws URSException {
        String alias = localAlias(channel);
        try {
            RSAKeyStore.generateKeyPair(ctx,alias);
        } catch (Exception e) {
            e.printStackTrace();
            // Wrapping any failure here is what sends ensureKeyStore into its catch branch.
            throw URSException.create(661001, "", e);
        }
    }


    /**
     * 加密
     */
    public static String encrypt(Context ctx,String channel, String clearText) throws URSException {
        // The file's existence, not a stored flag, decides between AES and RSA.
        if (KeyStoreFileUtil.keyStoreExists(ctx,channel)) {
            String hexHex = null;
            try {
                hexHex = KeyStoreFileUtil.readKeyHex(ctx, channel);
                return AESUtils.encryptCbc(clearText, hexHex, hexHex);
            } catch (Exception e) {
                e.printStackTrace();
                throw URSException.create(661002, "KeyStoreUtil.encrypt 加密失败", e);
            }
        } else { // 使用RSA加密
            String alias = localAlias(channel);
            try {
                // Returns null for empty text and creates the pair first if the alias is missing.
                return RSAKeyStore.encrypt(ctx,alias,clearText);
            } catch (Exception e) {
                e.printStackTrace();
                throw URSException.create(661002, "KeyStoreUtil.encryptByRSA 加密失败", e);
            }
        }
    }

    /**
     * 解密
     */
    public static String decrypt(Context ctx,String channel, String encryptText) throws URSException {
        if (KeyStoreFileUtil.keyStoreExists(ctx,channel)) {
            String keyHex = null;
            try {
                keyHex = KeyStoreFileUtil.readKeyHex(ctx,channel);
                return AESUtils.decryptCbc(encryptText, keyHex, keyHex);
            } catch (Exception e) {
                e.printStackTrace();
                throw URSException.create(661003, "KeyStoreUtil.decrypt  解密失败", e);
            }
        } else {
            String alias = localAlias(channel);
            try {
                return RSAKeyStore.decrypt(ctx,alias, encryptText);
            } catch (Exception e) {
                e.printStackTrace();
                throw URSException.create(661003, "KeyStoreUtil.decryptByRSA 解密失败", e);
            }
        }
    }

    /**
     * 判断秘钥是否存在
     */
    public static boolean hasAlias(String alias) {
        try {
            KeyStore mKeyStore = KeyStore.getInstance("AndroidKeyStore");
            // The Android key store takes no input stream or password, so it is loaded with null.
            mKeyStore.load(null);
            return mKeyStore.containsAlias(alias);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any error counts as "no alias", which leads callers to try to generate the key pair.
        return false;
    }
}
