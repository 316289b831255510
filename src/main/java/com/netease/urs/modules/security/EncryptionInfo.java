package com.netease.urs.modules.security;

/**
 * An SM4 encryption: the hex key and iv it used and the hex cipher text.
 */
public class EncryptionInfo {

    private final String key;
    private final String iv;
    private final String encryptedData;

    public EncryptionInfo(String key, String iv, String encryptedData) {
        this.key = key;
        this.iv = iv;
        this.encryptedData = encryptedData;
    }

    public String getKey() {
        return key;
    }

    public String getIv() {
        return iv;
    }

    public String getEncryptedData() {
        return encryptedData;
    }
}
