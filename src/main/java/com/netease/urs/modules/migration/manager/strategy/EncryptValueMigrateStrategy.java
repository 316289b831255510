/*
 * Looks up legacy values under the plain keys and AES-decrypts each one. A value that fails to
 * decrypt reads as null, so migrate hands the data to the next strategy.
 */
package com.netease.urs.modules.migration.manager.strategy;

import com.netease.android.extension.servicekeeper.master.IServiceKeeperMaster;
import com.netease.urs.modules.migration.MetaLoginDataFromBusiness;

import java.util.Map;

public class EncryptValueMigrateStrategy extends AbsMigrateStrategy {
    public EncryptValueMigrateStrategy(IServiceKeeperMaster serviceKeeperMaster, MetaLoginDataFromBusiness metaLoginData) {
        super(serviceKeeperMaster, metaLoginData);
    }


    @Override
    protected String readValue(Map<String, String> originData, String key) throws Exception {
        return decrypt(originData.get(key));
    }
}
