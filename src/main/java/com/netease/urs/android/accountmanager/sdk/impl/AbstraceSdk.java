/*
 * Base for Sdk implementations that keeps the SdkConfig given at construction and exposes it; the
 * context argument is accepted but not stored.
 */
package com.netease.urs.android.accountmanager.sdk.impl;

import android.content.Context;

import com.netease.urs.android.accountmanager.sdk.Sdk;
import com.netease.urs.android.accountmanager.sdk.SdkConfig;

public abstract class AbstraceSdk implements Sdk {

    private SdkConfig config;

    public AbstraceSdk(Context context, SdkConfig config) {
        this.config = config;
    }

    public SdkConfig getConfig() {
        return config;
    }
}
