package com.netease.urs.modules.config;

/**
 * The module that publishes the SDK's URSConfig.
 */
public interface IConfigurationModule {
}
