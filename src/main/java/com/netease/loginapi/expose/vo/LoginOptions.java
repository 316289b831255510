package com.netease.loginapi.expose.vo;

/**
 * How a login is made: the account type (MOBILE makes requestURSLogin a mobile+password login),
 * whether the password is already an MD5, and whether it is sent as given, encrypted with the
 * request (the default), or as its MD5 (after disablePasswordEncrypt).
 */
public class LoginOptions {

    public enum AccountType {
        UNKNOWN,
        EMAIL,
        MOBILE
    }

    public AccountType accuntType = AccountType.EMAIL;
    public boolean alreadyMD5Password;
    public boolean encryptPassword = true;

    public LoginOptions() {
    }

    public LoginOptions(AccountType accountType) {
        this.accuntType = accountType;
    }

    public LoginOptions disablePasswordEncrypt() {
        encryptPassword = false;
        return this;
    }

    /**
     * Accounts from before 2009 take passwords of at most 16 characters: a longer password is cut
     * to its first 16.
     */
    public static String fixLenOfPasswordBefore09(String userName, String password) {
        return password != null && password.length() > 16 ? password.substring(0, 16) : password;
    }
}
