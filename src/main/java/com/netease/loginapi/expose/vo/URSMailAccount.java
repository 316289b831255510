/*
 * An immutable mail account after login, whose username serves as its ssn for UrsUser.
 */
package com.netease.loginapi.expose.vo;

/**
 * A mail account that logged in.
 */
public class URSMailAccount implements UrsUser {

    private final String username;
    private final String aliasuser;
    private final String token;

    public URSMailAccount(String username, String aliasuser, String token) {
        this.username = username;
        this.aliasuser = aliasuser;
        this.token = token;
    }

    @Override
    public String getSSN() {
        return username;
    }

    @Override
    public String getToken() {
        return token;
    }

    /**
     * Leaves the token out, so logging an account does not print its login token.
     */
    @Override
    public String toString() {
        return "URSMailAccount{" + username + ", alias=" + aliasuser + "}";
    }
}
