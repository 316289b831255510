/*
 * Enum singleton that maps product names to AuthManager instances, with one product marked current
 * for lookups.
 */
package com.netease.urs.modules.login.auth;

import com.netease.urs.modules.login.manager.auth.AuthManager;

import java.util.HashMap;

public enum AuthManagers {
    INSTANCE;

    private final HashMap<String, AuthManager> authManagerHashMap = new HashMap<>();
    private String mCurrentProduct;

    public void bindManager(String product, AuthManager manager) {
        authManagerHashMap.put(product, manager);
    }

    /**
     * Returns null until setCurrentProduct names a product that was bound with bindManager.
     * Binding the same product again replaces its manager.
     */
    public AuthManager getAuthManager() {
        return authManagerHashMap.get(mCurrentProduct);
    }

    public void setCurrentProduct(String currentProduct) {
        this.mCurrentProduct = currentProduct;
    }

    public void unBindManager(String product) {
        authManagerHashMap.remove(product);
    }
}
