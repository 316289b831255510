/*
 * Joins the SDK module lifecycle and the init API into one service type.
 */
package com.netease.urs.modules.sdkinit;

import com.netease.android.extension.modular.SDKModule;
import com.netease.urs.model.URSConfig;

public interface ISDKInitModule extends SDKModule<URSConfig>, ISDKInitApi {
}
