package com.netease.urs.modules.migration.manager.strategy;

import com.netease.android.extension.servicekeeper.master.IServiceKeeperMaster;
import com.netease.urs.modules.migration.MetaLoginDataFromBusiness;

/**
 * Uses the base behaviour unchanged: plain keys and raw values. As the last strategy in the chain,
 * its refusal makes the whole chain return null.
 */
public class SimpleMigrateStrategy extends AbsMigrateStrategy {
    public SimpleMigrateStrategy(IServiceKeeperMaster serviceKeeperMaster, MetaLoginDataFromBusiness metaLoginData) {
        super(serviceKeeperMaster, metaLoginData);
    }
}
