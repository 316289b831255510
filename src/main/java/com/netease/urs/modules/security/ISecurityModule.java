package com.netease.urs.modules.security;

import com.netease.urs.err.URSException;

public interface ISecurityModule {
    String decryptWithDeviceInfoKey(String content) throws URSException;

    String getSignature() throws URSException;

    String decryptSm4(String key, String iv, String content) throws URSException;

    String decryptWithServerKey(String content) throws URSException;

    String decryptKeyStore(String content) throws URSException;

    String encryptAes(String content) throws URSException;

    String decryptWithErrorLogKey(String content) throws URSException;

    EncryptionInfo encryptSm4(String content) throws URSException;

    String encryptKeyStore(String content) throws URSException;
}
