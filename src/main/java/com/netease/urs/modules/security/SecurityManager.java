/*
 * Holds the SDK's key material and performs the crypto operations behind ISecurityModule. The
 * constructor does all setup in order: it decrypts four RSA keys from .dat files through a
 * DatManager, prepares the KeyStore entry for the product, loads the native library, then reads
 * the AES key from native code. After that the fields never change and each method delegates to
 * RSAUtils, AESUtils, URSSMUtil, KeyStoreUtil or NativeJni. SM4 and signature failures are wrapped
 * in URSException with codes 661002, 661003 or 661011.
 */
package com.netease.urs.modules.security;

import android.content.Context;
import android.text.TextUtils;

import com.netease.android.dat.library.DatManager;
import com.netease.android.extension.modular.base.AbstractSDKInstance;
import com.netease.android.extension.servicekeeper.master.IServiceKeeperMaster;
import com.netease.urs.err.URSException;
import com.netease.urs.ext.http.XHttpClient;
import com.netease.urs.jni.NativeJni;
import com.netease.urs.model.URSConfig;
import com.netease.urs.modules.AbstractModuleManager;
import com.netease.urs.modules.sdklog.SDKStatisticsBuilder;
import com.netease.urs.utils.AESUtils;
import com.netease.urs.utils.RSAUtils;
import com.netease.urs.utils.URSSMUtil;
import com.netease.urs.utils.keystore.KeyStoreUtil;

class SecurityManager extends AbstractModuleManager implements ISecurityModule {
    /**
     * Uppercase digit table indexed by a 4-bit value in bytesToHex.
     */
    private final byte[] hexChars = "0123456789ABCDEF".getBytes();
    private final String productId;
    // 服务器公钥
    private final String serverPublicKey;
    /**
     * Used only by decryptWithClientKey, which unwraps the RSA-encrypted SM4 key and IV in
     * decryptSm4.
     */
    private final String clientPrivateKey;
    // 设备指纹公钥
    private final String deviceInfoPublicKey;
    // ErrorLog公钥
    private final String errorLogPublicKey;
    // 启动AES密钥
    private final String aesKey;

    /**
     * Any failure while reading the keys, or an empty key, becomes a RuntimeException carrying the
     * cause message, so no instance exists without all four RSA keys; a native library load
     * failure is only reported.
     */
    public SecurityManager(Context context, XHttpClient client, IServiceKeeperMaster serviceKeeperMaster, URSConfig moduleConfig) throws URSException {
        super(client, serviceKeeperMaster);

        productId = moduleConfig.getProductId();
        String serverPublicKeyPath = moduleConfig.getPublicKeyPath();
        String clientPrivateKeyPath = moduleConfig.getPrivateKeyPath();
        //step 1:配置DatManager
        try {
            // Each key file is imported under an alias prefixed with productId, e.g. product "abc"
            // stores the server key as "abc_server_public".
            String temSignFile = "app_sign_private.dat";
            String aliasApp = String.format("%s_app_sign_private", productId);
            DatManager datManager = DatManager.create(context, temSignFile, aliasApp, moduleConfig.getAppSign());
            //step 2:导入key文件
            String aliasClientPrivate = String.format("%s_client_private", productId);
            datManager.importDat(clientPrivateKeyPath, aliasClientPrivate, context);
            clientPrivateKey = datManager.decryptDataFromDat(aliasClientPrivate);

            String aliasServerPublic = String.format("%s_server_public", productId);
            datManager.importDat(serverPublicKeyPath, aliasServerPublic, context);
            serverPublicKey = datManager.decryptDataFromDat(aliasServerPublic);

            String aliasFPPublic = String.format("%s_device_info_public", productId);
            // The device-info and error-log key files have fixed names, unlike the client and
            // server key files whose paths come from the config.
            datManager.importDat("device_info_public.dat", aliasFPPublic, context);
            deviceInfoPublicKey = datManager.decryptDataFromDat(aliasFPPublic);

            String aliasCrashLogPublic = String.format("%s_error_log_public", productId);
            datManager.importDat("error_log_public.dat", aliasCrashLogPublic, context);
            errorLogPublicKey = datManager.decryptDataFromDat(aliasCrashLogPublic);

            // The empty-key check throws inside the try, so its exception also passes through the
            // catch below and is wrapped again.
            datManager.destroy();
            if (TextUtils.isEmpty(serverPublicKey) || TextUtils.isEmpty(clientPrivateKey) || TextUtils.isEmpty(deviceInfoPublicKey) || TextUtils.isEmpty(errorLogPublicKey)) {
                throw new RuntimeException(String.format("RSA初始化失败: %s", "Dat文件解析失败！"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(String.format("RSA初始化失败: %s", e.getMessage()));
        }
        // KeyStore初始化
        KeyStoreUtil.ensureKeyStore(context, productId);
        //加载native库，失败时上报
        try {
            // A failure is reported with code 661012 and construction goes on to the native call
            // below.
            ReLinker.loadLibrary(productId, context, "ursandroidunity");
        } catch (Exception e) {
            e.printStackTrace();
            SDKStatisticsBuilder.newBuilder().setCode(661012).setMessage(e.getMessage()).report(serviceKeeperMaster);
        }
        //启用AES密钥
        aesKey = NativeJni.getConsts(2);
    }

    /**
     * 加密设备指纹
     */
    @Override
    public String encryptWithDeviceInfoKey(String content) throws URSException {
        return RSAUtils.rsaEncrypt(content, deviceInfoPublicKey);
    }

    /**
     * 客户端私钥解密接口加密串
     */
    public String decryptWithClientKey(String content) throws URSException {
        return RSAUtils.rsaDecrypt(content, clientPrivateKey);
    }

    /**
     * 服务器公钥加密
     */
    @Override
    public String encryptWithServerKey(String content) throws URSException {
        return RSAUtils.rsaEncrypt(content, serverPublicKey);
    }

    /**
     * KeyStore加密本地数据
     */
    @Override
    public String encryptKeyStore(String content) throws URSException {
        // Uses the application context and productId, the same pair passed to ensureKeyStore in
        // the constructor; decryptKeyStore reverses it under the same productId.
        return KeyStoreUtil.encrypt(AbstractSDKInstance.APPLICATION_CONTEXT, productId, content);
    }

    @Override
    public String decryptAes(String content) throws URSException {
        return AESUtils.decryptEcb(content, aesKey);
    }

    /**
     * 加密ErrorLog
     */
    @Override
    public String encryptWithErrorLogKey(String content) throws URSException {
        return RSAUtils.rsaEncrypt(content, errorLogPublicKey);
    }

    @Override
    public EncryptionInfo encryptSm4(String content) throws URSException {
        try {
            // A fresh random key and IV on each call, returned unencrypted with the ciphertext in
            // EncryptionInfo; any failure becomes URSException 661002.
            String key = URSSMUtil.generateRandomToken();
            String iv = URSSMUtil.generateRandomToken();
            String encrypted = URSSMUtil.encrypt(key, iv, content);
            return new EncryptionInfo(key, iv, encrypted);
        } catch (Exception e) {
            e.printStackTrace();
            throw URSException.create(661002, "SM4加密失败", e);
        }
    }

    /**
     * KeyStore解密本地数据
     */
    @Override
    public String decryptKeyStore(String content) throws URSException {
        return KeyStoreUtil.decrypt(AbstractSDKInstance.APPLICATION_CONTEXT, productId, content);
    }

    @Override
    public String decryptSm4(String key, String iv, String content) throws URSException {
        try {
            // key and iv arrive RSA-encrypted and are unwrapped with the client private key before
            // SM4 decryption; an RSA or SM4 failure alike becomes URSException 661003.
            String decryptKey = decryptWithClientKey(key);
            String decryptIv = decryptWithClientKey(iv);
            return URSSMUtil.decrypt(decryptKey, decryptIv, content);
        } catch (Exception e) {
            e.printStackTrace();
            throw URSException.create(661003, "SM4解密失败", e);
        }
    }

    /**
     * 从native获取签名MD5字节数组
     */
    @Override
    public String getSignature() throws URSException {
        // The native call yields a byte array, hex-encoded here, or an Integer error code put into
        // the 661011 message; null or any other type gives the "empty" 661011 error.
        Object signatureMd5Bytes = NativeJni.getSignatureMd5Bytes(AbstractSDKInstance.APPLICATION_CONTEXT, false);
        if (signatureMd5Bytes != null) {
            if (signatureMd5Bytes.getClass().isArray()) {
                return bytesToHex((byte[]) signatureMd5Bytes);
            } else if (signatureMd5Bytes instanceof Integer) {
                throw URSException.create(661011, "获取签名失败:" + ((Integer) signatureMd5Bytes));
            }
        }
        throw URSException.create(661011, "获取签名为空");
    }

    /**
     * byte转16进制：每个字节依次写出高4位、低4位
     */
    private String bytesToHex(byte[] bytes) {
        int len = bytes.length;
        byte[] out = new byte[len << 1];
        int i, j;

        for (i = 0, j = 0; i < len; i++) {
            // The & 0x0f drops the sign extension of the shift: byte 0xA7 (-89) gives 'A' then
            // '7', so 16 bytes become 32 characters.
            out[j++] = hexChars[(bytes[i] >> 4) & 0x0f];
            out[j++] = hexChars[bytes[i] & 0x0f];
        }
        return new String(out);
    }


    /**
     * No start or stop work; all setup is done in the constructor.
     */
    @Override
    public void onEnable() {
    }

    @Override
    public void onDisable() {
    }
}
