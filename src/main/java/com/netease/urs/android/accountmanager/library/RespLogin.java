/*
 * Login response carrying the user's MD5 name, a token and a cp version.
 */
package com.netease.urs.android.accountmanager.library;

public class RespLogin extends BaseJsonResponse {

    private  String usernameMd5;

    private String token;

    private int cpVersion;


    public void setUsernameMd5(String usernameMd5) {
        this.usernameMd5 = usernameMd5;
    }


    @Override
    public int getCpVersion() {
        return cpVersion;
    }

    @Override
    public String getSsn() {
        return usernameMd5;
    }

    public String getToken() {
        return token;
    }

    @Override
    public void setCpVersion(int cpVersion) {
        this.cpVersion = cpVersion;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public String toString() {
        // The text includes usernameMd5 and token but not cpVersion.
        return "\n" +
                "userName:"+usernameMd5+"\n" +
                "Token:"+token;
    }
}
