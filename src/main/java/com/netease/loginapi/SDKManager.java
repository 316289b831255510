/*
 * Keeps one SDKManager per product key in a static concurrent map, each holding its own config and
 * named capabilities, while the application context is a single static value shared by all keys.
 * getInstance creates a manager the first time a key is asked for, init then stores the context
 * and config, and registerCapability sets each capability up with an environment built from that
 * shared context before storing it by name. destroy releases every stored capability, marks the
 * manager destroyed and drops it from the map.
 */
package com.netease.loginapi;

import android.content.Context;

import com.netease.am.expose.SDKInitException;

import java.util.Collection;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public class SDKManager {

    /**
     * Shared by every product key; each init call overwrites it, and it stays null until the first
     * init.
     */
    private static Context appContext;

    private static final ConcurrentHashMap<String, SDKManager> instances = new ConcurrentHashMap<String, SDKManager>();

    /**
     * Keyed by getName(), so registering a second capability with the same name replaces the first
     * entry.
     */
    private final HashMap<String, URSdkCapability> capabilities = new HashMap<String, URSdkCapability>();

    private boolean destroyed = false;

    private NEConfig config;

    /**
     * An unknown key gets a fresh instance with no config yet. A destroyed instance is removed from
     * the map, so the key can be initialised again with a fresh instance.
     */
    public static SDKManager getInstance(String productKey) {
        // Created lazily with a null config; getConfig returns null until init is called on this
        // instance.
        SDKManager instance = instances.get(productKey);
        if (null == instance) {
            instance = new SDKManager();
            instances.put(productKey, instance);
        }
        if (instance.destroyed) {
            throw new RuntimeException("SDK已被销毁，请重新对SDK进行初始化操作。若APP未完全退出则建议调用SDK的quit()方法");
        }
        return instance;
    }

    public static Context getContext() {
        return appContext;
    }

    /**
     * A URSCapabilityException from one release is swallowed so the loop still reaches the
     * remaining capabilities.
     */
    private void releaseCapabilities() {
        Collection<URSdkCapability> sdkCapabilities = this.capabilities
                .values();
        for (URSdkCapability linvingSdkCapability : sdkCapabilities) {
            try {
                linvingSdkCapability.release();
            } catch (URSdkCapability.URSCapabilityException e) {
            }
        }
    }

    public void init(Context context, boolean debug, NEConfig config)
            throws SDKInitException {
        // Keeps the application context rather than the given one, so the static field never holds
        // a shorter-lived context.
        appContext = context.getApplicationContext();
        this.config = config;
        destroyed = false;
    }

    void registerCapability(URSdkCapability linvingSdkCapability) {
        // The environment is built from the static context, which is null if no init has run yet.
        URSdkEnv sdkEnv = new URSdkEnv(getContext());
        if (null != linvingSdkCapability) {
            linvingSdkCapability.setup(sdkEnv);
            capabilities.put(linvingSdkCapability.getName(),
                    linvingSdkCapability);
        }
    }

    public NEConfig getConfig() {
        return config;
    }

    void destroy() {
        releaseCapabilities();
        this.destroyed = true;
        // Removes the map entry whose value is this manager, whatever key it was stored under.
        instances.values().remove(this);
    }

    <T> T getCapability(String capabilityName) {
        // Unchecked cast: a wrong T fails at the caller's assignment, and an unregistered name
        // yields null.
        URSdkCapability linvingSdkCapability = capabilities.get(capabilityName);
        return (T) linvingSdkCapability;
    }

}
