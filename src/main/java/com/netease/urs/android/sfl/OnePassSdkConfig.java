package com.netease.urs.android.sfl;

/**
 * The carrier login's business id for a product (OnePassSdkFactory.init).
 */
public class OnePassSdkConfig {

    private final String bizId;

    public OnePassSdkConfig(String bizId) {
        this.bizId = bizId;
    }

    public String getBizId() {
        return bizId;
    }
}
