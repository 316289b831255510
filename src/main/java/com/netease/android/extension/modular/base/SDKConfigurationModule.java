package com.netease.android.extension.modular.base;

import com.netease.android.extension.modular.AbstractSDKModule;

/**
 * The module that publishes an instance's configuration; the instance launches it before the
 * others.
 */
public abstract class SDKConfigurationModule<C> extends AbstractSDKModule<C> {
}
