package com.netease.loginapi.expose.vo;

/**
 * A logged-in user: the account name (ssn) and its login token.
 */
public interface UrsUser {

    String getSSN();

    String getToken();
}
