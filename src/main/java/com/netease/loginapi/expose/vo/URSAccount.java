package com.netease.loginapi.expose.vo;

/**
 * An account (mobile or checked by token) that logged in: its name (ssn), alias, token, the major
 * account it belongs to, whether it has a password (1/0), its product and when it was verified.
 */
public class URSAccount implements UrsUser {

    private final String ssn;
    private final String aliasUser;
    private final String token;
    private final String majorAccount;
    private final int flagPass;
    private final String product;
    private final long verifyTime;

    public URSAccount(String ssn, String aliasUser, String token, String majorAccount, int flagPass, String product, long verifyTime) {
        this.ssn = ssn;
        this.aliasUser = aliasUser;
        this.token = token;
        this.majorAccount = majorAccount;
        this.flagPass = flagPass;
        this.product = product;
        this.verifyTime = verifyTime;
    }

    @Override
    public String getSSN() {
        return ssn;
    }

    @Override
    public String getToken() {
        return token;
    }

    public String getMajorAccount() {
        return majorAccount;
    }

    @Override
    public String toString() {
        return "URSAccount{" + ssn + ", alias=" + aliasUser + ", flagPass=" + flagPass + ", product=" + product + ", verifyTime=" + verifyTime + "}";
    }
}
