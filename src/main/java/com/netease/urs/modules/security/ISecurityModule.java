/*
 * Declares the crypto operations other modules call: RSA encryption with device-info, server and
 * error-log keys, SM4 encryption and decryption, KeyStore protection of local data, AES decryption
 * and reading the app signature.
 */
package com.netease.urs.modules.security;

import com.netease.urs.err.URSException;

public interface ISecurityModule {
    String encryptWithDeviceInfoKey(String content) throws URSException;

    String getSignature() throws URSException;

    String decryptSm4(String key, String iv, String content) throws URSException;

    String encryptWithServerKey(String content) throws URSException;

    String encryptKeyStore(String content) throws URSException;

    String decryptAes(String content) throws URSException;

    String encryptWithErrorLogKey(String content) throws URSException;

    EncryptionInfo encryptSm4(String content) throws URSException;

    String decryptKeyStore(String content) throws URSException;
}
