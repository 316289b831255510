/*
 * Plain data holder for a token check result, filled by Gson from JSON and read through getters.
 * Two JSON keys differ from the field names (verify_time and flagPass). The password flag starts
 * true, so a response that omits flagPass reads as having a password.
 */
package com.netease.urs.model;

import com.netease.urs.annotation.SDKExport;
import com.google.gson.annotations.SerializedName;

@SDKExport
public class CheckTokenResult {

    @SerializedName("verify_time")
    private long verifyTime;
    private String product;
    private long loginTime;
    private String username;
    private String aliasuser;
    @SerializedName("flagPass")
    private boolean hasPassword;

    /**
     * Gson builds the object through this no-arg constructor, so hasPassword stays true unless the
     * JSON sets flagPass to false; setHasPassword can still change it later.
     */
    public CheckTokenResult() {
        hasPassword = true;
    }

    public String getAliasuser() {
        return aliasuser;
    }

    public long getLoginTime() {
        return loginTime;
    }

    public String getProduct() {
        return product;
    }

    public String getUsername() {
        return username;
    }

    public long getVerifyTime() {
        return verifyTime;
    }

    public boolean hasPassword() {
        return hasPassword;
    }

    public void setAliasuser(String aliasuser) {
        this.aliasuser = aliasuser;
    }

    public void setHasPassword(boolean hasPassword) {
        this.hasPassword = hasPassword;
    }

    public void setLoginTime(long loginTime) {
        this.loginTime = loginTime;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setVerifyTime(long verifyTime) {
        this.verifyTime = verifyTime;
    }

    @Override
    public String toString() {
        // Prints every field, username and alias included, so logging it puts account identifiers
        // in the log.
        return "CheckTokenResult{" +
                "verifyTime=" + verifyTime +
                ", product='" + product + '\'' +
                ", loginTime=" + loginTime +
                ", username='" + username + '\'' +
                ", aliasuser='" + aliasuser + '\'' +
                ", hasPassword=" + hasPassword +
                '}';
    }

}
