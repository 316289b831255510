/*
 * Base login result that Gson fills from JSON: token, username, alias and a password flag read
 * from flagPass, on top of the captcha type it inherits. Fields are protected, so subclasses such
 * as URSPhoneAccount can print them directly in their own toString.
 */
package com.netease.urs.model;

import com.netease.urs.annotation.SDKExport;
import com.google.gson.annotations.SerializedName;

@SDKExport
public class LoginResult extends CaptchaType {

    protected String token;
    protected String username;
    protected String aliasuser;
    @SerializedName("flagPass")
    protected boolean hasPassword;

    /**
     * The default of true survives Gson parsing when flagPass is absent, and subclasses get it
     * through their implicit super call.
     */
    public LoginResult() {
        hasPassword = true;
    }

    public String getAliasuser() {
        return aliasuser;
    }

    public String getToken() {
        return token;
    }

    public String getUsername() {
        return username;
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

    public void setToken(String token) {
        this.token = token;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    @Override
    public String toString() {
        return "LoginResult{" +
                "token='" + token + '\'' +
                ", username='" + username + '\'' +
                ", aliasuser='" + aliasuser + '\'' +
                ", hasPassword=" + hasPassword +
                ", captchaType='" + captchaType + '\'' +
                '}';
    }

}
