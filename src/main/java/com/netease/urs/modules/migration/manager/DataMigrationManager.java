/*
 * Runs once per enable: it first stores the current version string, then migrates legacy login
 * data unless a migrate tag is already present. Before reading anything it writes the tag, then
 * runs every entry of the legacy preferences file through a StrategyChain. The first strategy that
 * accepts the data decides the five fields written to current storage. The strategies are built
 * lazily and read metaLoginData, which the constructor sets.
 */
package com.netease.urs.modules.migration.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.netease.android.extension.func.NFunc0R;
import com.netease.android.extension.modular.base.AbstractSDKInstance;
import com.netease.android.extension.servicekeeper.master.IServiceKeeperMaster;
import com.netease.android.extension.usage.NLazy;
import com.netease.urs.constants.SpKey;
import com.netease.urs.model.URSConfig;
import com.netease.urs.modules.AbstractModuleManager;
import com.netease.urs.modules.migration.MetaLoginDataFromBusiness;
import com.netease.urs.modules.migration.manager.strategy.AbsMigrateStrategy;
import com.netease.urs.modules.migration.manager.strategy.EncryptValueMigrateStrategy;
import com.netease.urs.modules.migration.manager.strategy.ProductPrefixEncryptValueMigrateBStrategy;
import com.netease.urs.modules.migration.manager.strategy.ProductPrefixMigrateStrategy;
import com.netease.urs.modules.migration.manager.strategy.SimpleMigrateStrategy;
import com.netease.urs.modules.migration.manager.strategy.StrategyChain;
import com.netease.urs.utils.LogcatUtils;
import com.netease.urs.utils.SpUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 将旧版本保存在 "NELoginConfig" 中的登录数据（appId、token、用户名、别名、是否有密码）
 * 依次尝试各迁移策略，迁移到当前的存储中，并记录当前版本号。
 */
public class DataMigrationManager extends AbstractModuleManager {

    public DataMigrationManager(IServiceKeeperMaster serviceKeeperMaster, URSConfig config) {
        // No HTTP client is passed, because migration only touches local storage.
        super(null, serviceKeeperMaster);
        // With a null config metaLoginData stays null, and every strategy then reads appId and
        // token only from the legacy map.
        if (config != null) {
            metaLoginData = config.getMetaLoginDataFromBusiness();
        }
    }

    /**
     * The list is built on first get(), after the constructor body has run, so the strategies see
     * the assigned metaLoginData even though this initializer runs before the constructor. The
     * order goes from product-prefixed encrypted, through unprefixed encrypted and
     * product-prefixed plain, to unprefixed plain.
     */
    private final NLazy<List<AbsMigrateStrategy>> strategies = new NLazy<>(new NFunc0R<List<AbsMigrateStrategy>>() {
        @Override
        public List<AbsMigrateStrategy> call() {

            List<AbsMigrateStrategy> list = new ArrayList<>();

            list.add(new ProductPrefixEncryptValueMigrateBStrategy(serviceKeeperMaster, metaLoginData));

            list.add(new EncryptValueMigrateStrategy(serviceKeeperMaster, metaLoginData));

            list.add(new ProductPrefixMigrateStrategy(serviceKeeperMaster, metaLoginData));

            list.add(new SimpleMigrateStrategy(serviceKeeperMaster, metaLoginData));

            return list;
        }
    });

    protected MetaLoginDataFromBusiness metaLoginData;


    private void migrateLegacyPreferences() {

        final Context context = AbstractSDKInstance.APPLICATION_CONTEXT;

        // Returning here leaves the tag unwritten, so a later enable with a context will try
        // again.
        if (context == null) {
            return;
        }

        final String tag = SpUtils.getString(serviceKeeperMaster, context, SpKey.MIGRATE_TAG);

        // Any non-empty tag value counts as already migrated.
        if (!TextUtils.isEmpty(tag)) {
            return;
        }

        //标记已经迁移好
        SpUtils.putString(serviceKeeperMaster, context, SpKey.MIGRATE_TAG, "1");

        //获取原始的数据
        final SharedPreferences legacy = context.getSharedPreferences("NELoginConfig", Context.MODE_PRIVATE);
        // A failure in getAll leaves this null, which is treated below as having no legacy data.
        Map<String, ?> originData = null;

        try {
            originData = legacy.getAll();
        } catch (Exception e) {
        }

        // The tag is already written at this point, so empty or unreadable legacy data is never
        // looked at again.
        if (originData == null || originData.isEmpty()) {
            return;
        }

        // Starting at index 0 means the first strategy in the list gets the first attempt.
        final StrategyChain strategyChain = new StrategyChain(strategies.get(), 0);

        // The raw cast passes the preference map to the strategies, which expect a Map<String,
        // String>.
        final Map<SpKey, String> newData = strategyChain.proceed((Map) originData);

        // Null means every strategy declined, so nothing is written.
        if (newData == null) {
            return;
        }

        // Fields the winning strategy did not fill, such as USERNAME when ssn was missing or 64+
        // chars, are passed on as null.
        SpUtils.putString(serviceKeeperMaster, AbstractSDKInstance.APPLICATION_CONTEXT, SpKey.USERNAME, newData.get(SpKey.USERNAME));
        SpUtils.putString(serviceKeeperMaster, AbstractSDKInstance.APPLICATION_CONTEXT, SpKey.ALIASUSER, newData.get(SpKey.ALIASUSER));
        SpUtils.putString(serviceKeeperMaster, AbstractSDKInstance.APPLICATION_CONTEXT, SpKey.TOKEN, newData.get(SpKey.TOKEN));
        SpUtils.putString(serviceKeeperMaster, AbstractSDKInstance.APPLICATION_CONTEXT, SpKey.HAS_PASSWORD, newData.get(SpKey.HAS_PASSWORD));
        SpUtils.putString(serviceKeeperMaster, AbstractSDKInstance.APPLICATION_CONTEXT, SpKey.APP_ID, newData.get(SpKey.APP_ID));
    }

    //迁移版本号
    private void checkVersionUpgrade() {

        Context context = AbstractSDKInstance.APPLICATION_CONTEXT;

        if (context == null) {
            return;
        }

        String oldVersion = SpUtils.getString(serviceKeeperMaster, context, SpKey.URS_VERSION_NAME);

        // This amounts to any stored value other than "1.0.0", including none; for example "0.9"
        // is overwritten with "1.0.0" and both values are logged.
        if (TextUtils.isEmpty(oldVersion) || !"1.0.0".equals(oldVersion)) {
            //更新版本号
            SpUtils.putString(serviceKeeperMaster,context, SpKey.URS_VERSION_NAME, "1.0.0");
            logVersionChange(oldVersion, "1.0.0");
        }
    }

    private void logVersionChange(String oldVersion, String newVersion) {
        LogcatUtils.debug(String.format(Locale.CHINA, "老版本：%s, 新版本：%s", oldVersion, newVersion));
    }

    @Override
    public void onEnable() {
        // Both steps run on every enable: the version write repeats only when the stored value
        // differs, and migration is blocked by the tag after the first attempt.
        checkVersionUpgrade();
        migrateLegacyPreferences();
    }

    @Override
    public void onDisable() {

    }


}
