package com.netease.loginapi.expose.vo;

/**
 * A mobile account to register: the number, its password and the SMS code (empty when the user
 * sent an SMS instead).
 */
public class MobileRegisterInfo {

    private final String mobile;
    private final String password;
    private final String smsCode;

    public MobileRegisterInfo(String mobile, String password, String smsCode) {
        this.mobile = mobile;
        this.password = password;
        this.smsCode = smsCode;
    }

    public String getMobile() {
        return mobile;
    }

    public String getPassword() {
        return password;
    }

    public String getSmsCode() {
        return smsCode;
    }
}
