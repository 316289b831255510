/*
 * Reads plain legacy values under keys prefixed with the product id, for example "p1_id". When no
 * product id is available, buildKey throws and migrate hands the data to the next strategy.
 */
package com.netease.urs.modules.migration.manager.strategy;

import android.text.TextUtils;

import com.netease.android.extension.servicekeeper.master.IServiceKeeperMaster;
import com.netease.urs.err.URSException;
import com.netease.urs.modules.migration.MetaLoginDataFromBusiness;

public class ProductPrefixMigrateStrategy extends AbsMigrateStrategy {
    public ProductPrefixMigrateStrategy(IServiceKeeperMaster serviceKeeperMaster, MetaLoginDataFromBusiness metaLoginData) {
        super(serviceKeeperMaster, metaLoginData);
    }

    @Override
    protected String buildKey(String key) throws URSException {

        String product = getProductId2();

        if (TextUtils.isEmpty(product)) {
            throw URSException.create(660001, "data migration error，product is empty");
        }

        return product + "_" + key;
    }
}
