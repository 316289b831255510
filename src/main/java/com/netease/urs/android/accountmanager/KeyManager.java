/*
 * Holds one process-wide instance that supplies a key computed as the MD5 hex of the application's
 * package name. The key is computed on first request and reused afterwards; it is computed again
 * only while it is empty.
 */
package com.netease.urs.android.accountmanager;

import android.text.TextUtils;

import com.netease.urs.android.accountmanager.tools.Ciphers;

import ray.toolkit.pocketx.ApplicationManager;

/**
 * 密钥管理，维系应用的全局密钥
 */
public class KeyManager {
    /**
     * 由包名生成的密钥，首次使用时计算并缓存
     */
    private String packageKey;

    private KeyManager() {
    }

    private static final KeyManager INSTANCE = new KeyManager();

    public static KeyManager getInstance() {
        return INSTANCE;
    }

    public String getPackageKey() {
        if (TextUtils.isEmpty(packageKey)) {
            packageKey = Ciphers.md5Hex(ApplicationManager.getApplicationContext()
                    .getPackageName());
        }
        return packageKey;
    }
}
