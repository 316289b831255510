package com.netease.android.extension.modular;

/**
 * How an SDK instance is launched: COLD is a first launch in the process.
 */
public enum SDKLaunchMode {
    COLD
}
