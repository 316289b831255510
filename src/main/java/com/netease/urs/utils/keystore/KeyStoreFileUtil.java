/*
 * Stores a randomly generated 128-bit AES key in a password-protected key store file, one file per
 * channel, and reads it back as a hex string. createKeyStore does nothing if the file already
 * exists. Otherwise it builds an empty store in memory, adds the key under the fixed alias and
 * password, and writes the store to the file. readKeyHex opens the same file with the same alias
 * and password. keyStoreExists is the check that KeyStoreUtil uses to choose between this file and
 * the RSA key.
 */
package com.netease.urs.utils.keystore;

import android.content.Context;

import com.netease.urs.err.URSException;
import com.netease.urs.utils.HexUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

class KeyStoreFileUtil {

    /**
     * Used both when writing and when reading the entry, so changing it makes existing files
     * unreadable.
     */
    public static String alias = "urs-keystore-alias";

    /**
     * Protects both the store file and the key entry; it must match between createKeyStore and
     * readKeyHex.
     */
    public static String password = "urssdkkeystorepwd";

    /**
     * 创建keystore本地文件存放密钥信息
     */
    public static synchronized void createKeyStore(Context ctx, String channel) throws URSException {
        try {
            // 存在不创建
            if (keyStoreExists(ctx, channel)) {
                return;
            }
            KeyStore mKeyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null initialises an empty in-memory store, which must happen before an
            // entry can be set.
            mKeyStore.load(null, null);

            KeyGenerator mKeyGen = KeyGenerator.getInstance("AES");
            SecureRandom sr = new SecureRandom();
            mKeyGen.init(128, sr);

            SecretKeySpec secretKey = (SecretKeySpec) mKeyGen.generateKey();
            mKeyStore.setKeyEntry(alias, secretKey, password.toCharArray(), null);
            // For example, channel "a" gives "<filesDir>/a_urs_local.keystore".
            mKeyStore.store(new FileOutputStream(getKeyStorePath(ctx,channel)), password.toCharArray());
        }catch (Exception e){
            e.printStackTrace();
            // Any failure, including one during generation, reaches the caller as code 661001.
            throw URSException.create(661001, "创建KeyStore文件失败", e);
        }
    }


    /**
     * 获取文件路径
     */
    private static String getKeyStorePath(Context ctx,String channel) {
        return ctx.getFilesDir().getAbsoluteFile() + File.separator + channel + "_urs_local.keystore";
    }

    public static boolean keyStoreExists(Context ctx,String channel) {
        File keyStoreFile = new File(getKeyStorePath(ctx,channel));
        return keyStoreFile.exists();
    }

    /**
     * 读取本地本件内容
     */
    public static String readKeyHex(Context ctx,String channel) throws Exception {
        InputStream is = new FileInputStream(getKeyStorePath(ctx,channel));
        KeyStore mKeyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        mKeyStore.load(is, password.toCharArray());
        is.close();
        Key k = mKeyStore.getKey(alias, password.toCharArray());
        // The raw key is 16 bytes, from the 128-bit size chosen at generation.
        byte[] bytes = k.getEncoded();
        return HexUtil.bytesToHex(bytes);
    }

}
