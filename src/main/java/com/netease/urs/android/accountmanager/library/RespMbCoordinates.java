/*
 * Response holding a coordinates string.
 */
package com.netease.urs.android.accountmanager.library;

public class RespMbCoordinates extends BaseJsonResponse {
    String mbCoordinates;

    public String getMbCoordinates() {
        return mbCoordinates;
    }

    /**
     * Returns this so that the setter can be chained.
     */
    public RespMbCoordinates setMbCoordinates(String mbCoordinates) {
        this.mbCoordinates = mbCoordinates;
        return this;
    }
}
