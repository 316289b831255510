package com.netease.loginapi.library.vo;

/**
 * Result of an SMS code request: the SMS the user may send instead (text and number) and the
 * captcha type the server asked for.
 */
public class RAquireSmsCode {

    private final String upMessage;
    private final String upCode;
    private final String captchaType;

    public RAquireSmsCode(String upMessage, String upCode, String captchaType) {
        this.upMessage = upMessage;
        this.upCode = upCode;
        this.captchaType = captchaType;
    }

    @Override
    public String toString() {
        return "RAquireSmsCode{" + upMessage + " -> " + upCode + ", captchaType=" + captchaType + "}";
    }
}
