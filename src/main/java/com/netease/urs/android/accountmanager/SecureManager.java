/*
 * Encrypts and decrypts strings with AES through Ciphers, keyed by KeyManager's package key,
 * behind one eagerly created instance. Any exception from either call is logged through Tracker
 * under the SecureManager tag. It is then rethrown as a checked URSDangerException with the
 * original as its cause.
 */
package com.netease.urs.android.accountmanager;

import com.netease.urs.android.accountmanager.tools.Ciphers;

public class SecureManager {

    private static final SecureManager instance = new SecureManager();

    public static SecureManager getInstance() {
        return instance;
    }

    public String encrypt(String plainText) throws URSDangerException {
        try {
            return Ciphers.encryptAes(plainText, KeyManager.getInstance().getPackageKey());
        } catch (Exception e) {
            Tracker.logExceptionMessage("SecureManager", e);
            throw new URSDangerException(e);
        }
    }



    public String decrypt(String cipherText) throws URSDangerException {
        try {
            return Ciphers.decryptAes(cipherText, KeyManager.getInstance().getPackageKey());
        } catch (Exception e) {
            Tracker.logExceptionMessage("SecureManager", e);
            throw new URSDangerException(e);
        }
    }
}
