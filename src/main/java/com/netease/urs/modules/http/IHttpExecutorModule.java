/*
 * Marker contract that types the HTTP executor module as an SDK module over URSConfig and adds no
 * methods.
 */
package com.netease.urs.modules.http;

import com.netease.android.extension.modular.SDKModule;
import com.netease.urs.model.URSConfig;

public interface IHttpExecutorModule extends SDKModule<URSConfig> {

}
