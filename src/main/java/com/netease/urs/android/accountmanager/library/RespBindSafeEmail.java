/*
 * Response that carries a displayable safe email address.
 */
package com.netease.urs.android.accountmanager.library;

public class RespBindSafeEmail extends BaseJsonResponse{
    private String displaySafeEmail;

    public String getDisplaySafeEmail() {
        return displaySafeEmail;
    }

    /**
     * Returns this so that the setter can be chained.
     */
    public RespBindSafeEmail setDisplaySafeEmail(String displaySafeEmail) {
        this.displaySafeEmail = displaySafeEmail;
        return this;
    }
}
