/*
 * Login result for a phone account: everything LoginResult carries plus product and a verify time
 * read from the JSON key verify_time. It inherits the password flag default of true from
 * LoginResult's constructor.
 */
package com.netease.urs.model;

import com.netease.urs.annotation.SDKExport;
import com.google.gson.annotations.SerializedName;

@SDKExport
public class URSPhoneAccount extends LoginResult {

    @SerializedName("verify_time")
    private long verifyTime;
    private String product;

    public String getProduct() {
        return product;
    }

    public long getVerifyTime() {
        return verifyTime;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public void setVerifyTime(long verifyTime) {
        this.verifyTime = verifyTime;
    }

    @Override
    public String toString() {
        // Reads the inherited fields directly, which works because LoginResult declares them
        // protected.
        return "URSPhoneAccount{" +
                "token='" + token + '\'' +
                ", username='" + username + '\'' +
                ", aliasuser='" + aliasuser + '\'' +
                ", hasPassword=" + hasPassword +
                ", captchaType='" + captchaType + '\'' +
                ", verifyTime=" + verifyTime +
                ", product='" + product + '\'' +
                '}';
    }

}
