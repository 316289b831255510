package com.netease.urs.android.accountmanager;

import com.netease.urs.android.accountmanager.tools.UrsHelper;

/**
 * The test account the debug screens work with: the account the login SDK signed in last (its name
 * and token), the SDK's product, and the app's key that the screens encrypt parameters with.
 */
public class TestAccounts {

    /**
     * Null until the SDK has signed an account in.
     */
    public static String getSsn() {
        return UrsHelper.getConfig().getSSN();
    }

    public static String getToken() {
        return UrsHelper.getConfig().getToken();
    }

    public static String getKey() {
        return KeyManager.getInstance().getPackageKey();
    }

    public static String getProductId() {
        return UrsHelper.getConfig().getProduct();
    }
}
