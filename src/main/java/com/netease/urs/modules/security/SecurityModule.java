/*
 * Exposes ISecurityModule as an SDK module and forwards each call to a SecurityManager built in
 * onPreModuleLaunch from the launch chain's config. Callers must wait for that launch: decryptSm4,
 * encryptWithServerKey, decryptAes and encryptSm4 return null while the manager is unset, and the
 * other five methods dereference it directly. serviceUniqueId ties the module to its
 * ISecurityModule id.
 */
package com.netease.urs.modules.security;

import androidx.annotation.NonNull;

import com.netease.android.extension.modular.AbstractSDKModule;
import com.netease.android.extension.modular.SDKLaunchMode;
import com.netease.android.extension.modular.SDKModule;
import com.netease.android.extension.modular.base.AbstractSDKInstance;
import com.netease.android.extension.servicekeeper.service.proxy.ProxyServiceUniqueId;
import com.netease.urs.ServiceController;
import com.netease.urs.err.URSException;
import com.netease.urs.model.URSConfig;
import com.netease.urs.utils.LogcatUtils;

public class SecurityModule extends AbstractSDKModule<URSConfig> implements ISecurityModule {
    /**
     * Null until onPreModuleLaunch; if the SecurityManager constructor throws, it stays null and
     * the exception propagates to the launcher.
     */
    private SecurityManager securityManager;

    @Override
    public String encryptWithDeviceInfoKey(String content) throws URSException {
        return securityManager.encryptWithDeviceInfoKey(content);
    }

    @Override
    public String getSignature() throws URSException {
        return securityManager.getSignature();
    }

    @Override
    public String decryptSm4(String key, String iv, String content) throws URSException {
        // Returns null rather than failing when called before launch.
        return securityManager != null ? securityManager.decryptSm4(key, iv, content) : null;
    }

    @Override
    public String encryptWithServerKey(String content) throws URSException {
        return securityManager != null ? securityManager.encryptWithServerKey(content) : null;
    }

    @Override
    public String encryptKeyStore(String content) throws URSException {
        return securityManager.encryptKeyStore(content);
    }

    @Override
    public String decryptAes(String content) throws URSException {
        return securityManager != null ? securityManager.decryptAes(content) : null;
    }

    @Override
    public String encryptWithErrorLogKey(String content) throws URSException {
        return securityManager.encryptWithErrorLogKey(content);
    }

    @Override
    public EncryptionInfo encryptSm4(String content) throws URSException {
        return securityManager != null ? securityManager.encryptSm4(content) : null;
    }

    @Override
    public String decryptKeyStore(String content) throws URSException {
        return securityManager.decryptKeyStore(content);
    }

    @Override
    protected void onPreModuleLaunch(SDKLaunchMode launchMode, @NonNull SDKModule.Chain<URSConfig> chain) throws Exception {
        super.onPreModuleLaunch(launchMode, chain);
        LogcatUtils.e("SecurityModule onPreModuleLaunch");
        // No HTTP client is passed; the constructor reads the keys and loads the native library
        // here, so launch fails with a RuntimeException if the key files cannot be read.
        securityManager = new SecurityManager(AbstractSDKInstance.APPLICATION_CONTEXT, null, getServiceKeeperMaster(), chain.config());
    }

    @Override
    protected ProxyServiceUniqueId<ISecurityModule> serviceUniqueId() {
        // Links this module to the ISecurityModule id held in ServiceController.
        return ServiceController.Service.securityModuleSuid;
    }
}
