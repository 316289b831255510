package com.netease.urs.model;

import com.netease.urs.annotation.SDKExport;

/**
 * How much device data the SDK may read: only LOOSE lets it read hardware ids.
 */
@SDKExport
public enum PrivacyLevel {
    STRICT,
    BASIC,
    LOOSE;

    public boolean isLooseLevel() {
        return this == LOOSE;
    }

    public boolean isStrictLevel() {
        return this == STRICT;
    }
}
