/*
 * Declares a module service that hands out the current NetWorkStatus snapshot.
 */
package com.netease.urs.modules.networkstatus;

import com.netease.android.extension.modular.SDKModule;
import com.netease.urs.model.URSConfig;

public interface INetworkStatusModule extends SDKModule<URSConfig> {
    NetWorkStatus getNetWorkStatus();
}
