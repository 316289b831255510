/*
 * The first strategy in the chain: keys get the product id and an underscore as a prefix, and
 * values are AES-decrypted. If either step fails, migrate passes the data on to the next strategy.
 */
package com.netease.urs.modules.migration.manager.strategy;

import android.text.TextUtils;

import com.netease.android.extension.servicekeeper.master.IServiceKeeperMaster;
import com.netease.urs.err.URSException;
import com.netease.urs.modules.migration.MetaLoginDataFromBusiness;

import java.util.Map;

public class ProductPrefixEncryptValueMigrateBStrategy extends AbsMigrateStrategy {
    public ProductPrefixEncryptValueMigrateBStrategy(IServiceKeeperMaster serviceKeeperMaster, MetaLoginDataFromBusiness metaLoginData) {
        super(serviceKeeperMaster, metaLoginData);
    }

    @Override
    protected String readValue(Map<String, String> originData, String key) throws Exception {
        return decrypt(originData.get(key));
    }


    @Override
    protected String buildKey(String key) throws URSException {
        // The product id comes from the SDK config, not from the legacy data.
        String product = getProductId2();

        if (TextUtils.isEmpty(product)) {
            // migrate catches this exception and moves on to the next strategy.
            throw URSException.create(660001, "data migration error，product is empty");
        }

        // With product id "p1", key "token" becomes "p1_token".
        return product + "_" + key;
    }
}
