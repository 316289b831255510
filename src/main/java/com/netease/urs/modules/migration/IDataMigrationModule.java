package com.netease.urs.modules.migration;

import com.netease.android.extension.modular.SDKModule;
import com.netease.urs.model.URSConfig;

/**
 * 通行证数据迁移模块：将旧版本保存的登录数据迁移到当前的存储中。
 */
public interface IDataMigrationModule extends SDKModule<URSConfig> {
}
