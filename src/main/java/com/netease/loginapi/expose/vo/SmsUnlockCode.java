package com.netease.loginapi.expose.vo;

/**
 * An SMS the user must send to get a code: the text (unlock code) and the number to send it to,
 * with the message and button text the server gave, if any.
 */
public class SmsUnlockCode {

    private final String unlockCode;
    private final String number;
    private String cnMsg;
    private String btn;

    public SmsUnlockCode(String number, String unlockCode) {
        this.number = number;
        this.unlockCode = unlockCode;
    }

    public String getUnlockCode() {
        return unlockCode;
    }

    public String getNumber() {
        return number;
    }

    public String getCnMsg() {
        return cnMsg;
    }

    public String getBtn() {
        return btn;
    }
}
