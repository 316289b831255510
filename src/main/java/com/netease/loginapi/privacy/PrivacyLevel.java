package com.netease.loginapi.privacy;

/**
 * How much device data the SDK may read; NELoginAPIFactory maps it to the core's PrivacyLevel.
 */
public enum PrivacyLevel {
    STRICT,
    BASE,
    LOOSE
}
