package com.netease.loginapi.library.vo;

/**
 * A mail login that needs a second check by SMS: the mobile the code goes to, the check type ("1"
 * when the server gave no SMS for the user to send, else "0"), the ticket of the check, and the
 * text and number of the SMS to send.
 */
public class SecondCheck {

    private final String mobile;
    private final String checkType;
    private final String ticket;
    private final String upMsg;
    private final String upNum;

    public SecondCheck(String mobile, String checkType, String ticket, String upMsg, String upNum) {
        this.mobile = mobile;
        this.checkType = checkType;
        this.ticket = ticket;
        this.upMsg = upMsg;
        this.upNum = upNum;
    }

    public String getMobile() {
        return mobile;
    }

    public String getCheckType() {
        return checkType;
    }

    public String getTicket() {
        return ticket;
    }

    public String getUpMsg() {
        return upMsg;
    }

    public String getUpNum() {
        return upNum;
    }

    @Override
    public String toString() {
        return "SecondCheck{" + mobile + ", type=" + checkType + ", ticket=" + ticket + ", " + upMsg + " -> " + upNum + "}";
    }
}
