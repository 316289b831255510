/*
 * Gson-filled answer to whether a phone account exists and whether it has a password, the latter
 * read from the JSON key flagPass.
 */
package com.netease.urs.model;

import com.netease.urs.annotation.SDKExport;
import com.google.gson.annotations.SerializedName;

@SDKExport
public class PhoneAccountCheckResult {

    /**
     * With no constructor, both flags default to false, so a missing flagPass reads as no
     * password, unlike in LoginResult.
     */
    private boolean exist;
    @SerializedName("flagPass")
    private boolean hasPassword;

    public boolean hasPassword() {
        return hasPassword;
    }

    public boolean isExist() {
        return exist;
    }

    public void setExist(boolean exist) {
        this.exist = exist;
    }

    public void setHasPassword(boolean hasPassword) {
        this.hasPassword = hasPassword;
    }

    @Override
    public String toString() {
        return "PhoneAccountCheckResult{" +
                "exist=" + exist +
                ", hasPassword=" + hasPassword +
                '}';
    }

}
