/*
 * Base step of the migration chain. migrate prefers appId and token supplied by the business in
 * metaLoginData and falls back to the legacy map. If either is missing or unreadable, or the token
 * fails the format check, it hands the data to the next strategy; otherwise it returns a map that
 * may also hold username, alias and password flag. Subclasses change only buildKey (how keys are
 * named) and readValue (how values are decoded).
 */
package com.netease.urs.modules.migration.manager.strategy;

import android.text.TextUtils;

import com.netease.android.extension.servicekeeper.master.IServiceKeeperMaster;
import com.netease.urs.constants.SpKey;
import com.netease.urs.err.URSException;
import com.netease.urs.modules.migration.MetaLoginDataFromBusiness;
import com.netease.urs.utils.ExtensionUtil;
import com.netease.urs.utils.LogcatUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 通行证迁移策略
 */
public abstract class AbsMigrateStrategy {

    /**
     * The weak reference means masterRef.get() may return null; decrypt and getProductId2 then
     * fail inside their try blocks and return null.
     */
    protected final WeakReference<IServiceKeeperMaster> masterRef;

    protected MetaLoginDataFromBusiness metaLoginData;


    public AbsMigrateStrategy(IServiceKeeperMaster serviceKeeperMaster, MetaLoginDataFromBusiness metaLoginData) {
        masterRef = new WeakReference<>(serviceKeeperMaster);
        this.metaLoginData = metaLoginData;
    }


    protected Map<SpKey, String> migrate(StrategyChain chain, Map<String, String> originData) {

        String appId;

        // A non-empty business value takes precedence over anything stored in the legacy map.
        if (metaLoginData != null && !TextUtils.isEmpty(metaLoginData.getAppId())) {
            appId = metaLoginData.getAppId();
        } else {
            try {
                // An exception from buildKey (for example a missing product id) or from readValue
                // means this strategy cannot read the data, so the next one is tried.
                appId = readValue(originData, buildKey("id"));
            } catch (Exception e) {
                return chain.proceed(originData);
            }
        }


        if (TextUtils.isEmpty(appId)) {
            return chain.proceed(originData);
        }

        String token;

        if (metaLoginData != null && !TextUtils.isEmpty(metaLoginData.getToken())) {
            token = metaLoginData.getToken();
        } else {
            try {
                token = readValue(originData, buildKey("token"));
            } catch (Exception e) {
                return chain.proceed(originData);
            }
        }

        if (TextUtils.isEmpty(token)) {
            return chain.proceed(originData);
        } else {
            //校验token格式，格式不符时交给下一个策略
            if (!token.startsWith("yd_") && !token.startsWith("urs.") && token.length() != 38) {
                return chain.proceed(originData);
            }
        }

        final Map<SpKey, String> dataMap = new HashMap<>();
        dataMap.put(SpKey.APP_ID, appId);
        dataMap.put(SpKey.TOKEN, token);

        // Once appId and token are set this strategy has won; the fields below are optional and
        // only added when valid.
        String ssn = null;
        String n1 = null;
        String n2 = null;
        String d = null;

        if (metaLoginData != null && !TextUtils.isEmpty(metaLoginData.getSSN())) {
            ssn = metaLoginData.getSSN();
        } else {
            try {
                ssn = readValue(originData, buildKey("ssn"));
            } catch (Exception e) {
            }
        }

        // An ssn of 64 characters or more is dropped rather than stored as USERNAME.
        if (!TextUtils.isEmpty(ssn) && !(ssn.length() >= 64)) {
            dataMap.put(SpKey.USERNAME, ssn);
        }

        try {
            // The alias is always read from legacy storage through readValue, never from
            // metaLoginData.
            n1 = readValue(originData, buildKey("username"));
        } catch (Exception e) {
        }

        if (n1 != null && !TextUtils.isEmpty(n1) && !(n1.length() >= 64)) {
            dataMap.put(SpKey.ALIASUSER, n1);
        }

        try {
            // The flag is read straight from the map, not through readValue, so subclasses that
            // decrypt values get the raw stored string here; the catch covers buildKey's
            // URSException.
            n2 = originData.get(buildKey("flag_pass"));
        } catch (URSException e) {
        }

        // A plain "0" or "1" is kept as stored; any other value, including null, is given one AES
        // decryption attempt, and is only kept if that yields "0" or "1".
        if (n2 != null && !TextUtils.isEmpty(n2) && ("0".equals(n2) || "1".equals(n2))) {
            dataMap.put(SpKey.HAS_PASSWORD, n2);
        } else {
            d = decrypt(n2);
            if (d != null && !TextUtils.isEmpty(d) && ("0".equals(d) || "1".equals(d))) {
                dataMap.put(SpKey.HAS_PASSWORD, d);
            }
        }

        LogcatUtils.debug("数据迁移..." + this.getClass().getSimpleName() + "..." + dataMap.keySet());
        return dataMap;
    }


    protected String readValue(Map<String, String> originData, String key) throws Exception {
        //获取存储其中的值
        return originData.get(key);
    }

    /**
     * Returns null on any failure, so callers treat an undecryptable value the same as a missing
     * one.
     */
    protected String decrypt(String value) {
        try {
            return ExtensionUtil.getSecurityModule(masterRef.get()).decryptAes(value);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Although it declares URSException, any failure, including a missing config, is turned into a
     * null return.
     */
    protected String getProductId2() throws URSException {
        try {
            return ExtensionUtil.getConfig(masterRef.get()).getProductId();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * By default keys are used unprefixed, for example "token".
     */
    protected String buildKey(String key) throws URSException {
        return key;
    }


}
