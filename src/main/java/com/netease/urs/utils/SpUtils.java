/*
 * Reads and writes strings in a per-product SharedPreferences file, with each value encrypted by
 * the security module found through the service keeper. Both public methods need the service
 * keeper, since it supplies the product id for the file name, the cipher and the error reporter.
 * Values pass through encryptKeyStore on write and decryptKeyStore on read. Failures are reported
 * through SDKStatisticsBuilder rather than thrown, and getString then returns null.
 */
package com.netease.urs.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.android.extension.servicekeeper.master.IServiceKeeperMaster;
import com.netease.urs.ServiceController;
import com.netease.urs.constants.SpKey;
import com.netease.urs.modules.sdklog.SDKStatisticsBuilder;
import com.netease.urs.modules.security.ISecurityModule;

public class SpUtils {

    /**
     * The name is "urs_" plus the configured product id; if the config lookup throws, null is
     * returned instead.
     */
    private static String getPrefsName(IServiceKeeperMaster skm, Context context) {
        try {
            return "urs_" + ExtensionUtil.getConfig(skm).getProductId();
        } catch (Exception ex) {
            // no product id available
        }
        return null;
    }

    /**
     * Null stays null, so putString stores null for that key, which SharedPreferences treats as
     * removing it; a missing security module throws, and putString reports that as 661003.
     */
    private static String encryptValue(IServiceKeeperMaster skm, String decryptVal) throws Exception {
        if (decryptVal == null) {
            return null;
        }

        if (skm != null) {
            ISecurityModule securityService = skm.obtainProxyOrNull(ServiceController.Service.securityModuleSuid);
            if (securityService != null) {
                return securityService.encryptKeyStore(decryptVal);
            }
        }

        throw new Exception("SpUtils encrypt failed, because of skm or ISecurityModule is null!");
    }

    /**
     * Null passes through. Without a security module this throws, which getString turns into a
     * report and a null result.
     */
    private static String decryptValue(IServiceKeeperMaster skm, String encryptVal) throws Exception {
        if (encryptVal == null) {
            return null;
        }

        if (skm != null) {
            ISecurityModule securityService = skm.obtainProxyOrNull(ServiceController.Service.securityModuleSuid);
            if (securityService != null) {
                return securityService.decryptKeyStore(encryptVal);
            }
        }

        throw new Exception("SpUtils decrypt failed, because of skm or ISecurityModule is null!");
    }

    public static String getString(IServiceKeeperMaster skm, Context ctx, SpKey key) {
        // Returns before any report, since each report is sent through skm.
        if (skm == null) {
            return null;
        }

        if (ctx == null || key == null) {
            SDKStatisticsBuilder.create()
                    .location(SpUtils.class.getName() + ":getString")
                    .errorCode(Integer.valueOf(660002))
                    .message("context = " + ctx + " ; key" + key)
                    .report(skm);
            return null;
        }

        // Any exception from opening the file or decrypting ends in a 661002 report carrying the
        // key, and null is returned.
        try {
            SharedPreferences sp = ctx.getSharedPreferences(getPrefsName(skm, ctx), Context.MODE_PRIVATE);
            String state = sp.getString(key.getKeyName(), null);
            // An absent key gives null without calling the security module.
            if (state != null) {
                state = decryptValue(skm, state);
            }
            return state;
        } catch (Exception e) {
            SDKStatisticsBuilder.create()
                    .location(SpUtils.class.getName() + ":getString")
                    .errorCode(Integer.valueOf(661002))
                    .message(e.getMessage())
                    .extra("key", key)
                    .report(skm);
            return null;
        }
    }

    public static void putString(IServiceKeeperMaster skm, Context ctx, SpKey key, String value) {
        if (skm == null) {
            return;
        }
        // Same 660002 report as getString, with nothing written.
        if (ctx == null || key == null) {
            SDKStatisticsBuilder.create()
                    .location(SpUtils.class.getName() + ":putString")
                    .errorCode(Integer.valueOf(660002))
                    .message("context = " + ctx + " ; key" + key)
                    .report(skm);
            return;
        }

        try {
            SharedPreferences sp = ctx.getSharedPreferences(getPrefsName(skm, ctx), Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = sp.edit();
            edit.putString(key.getKeyName(), encryptValue(skm, value));
            // commit writes synchronously on the calling thread, so the value is stored before
            // putString returns.
            edit.commit();
        } catch (Exception e) {
            // Failures are printed and reported as 661003 with the key and the unencrypted value
            // as extras; nothing is rethrown.
            e.printStackTrace();
            SDKStatisticsBuilder.create()
                    .location(SpUtils.class.getName() + ":putString")
                    .errorCode(Integer.valueOf(661003))
                    .message(e.getMessage())
                    .extra("key", key)
                    .extra("value", value)
                    .report(skm);
        }
    }
}
