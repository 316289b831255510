package com.netease.urs.model;

import com.netease.urs.annotation.SDKExport;

/**
 * Reply of the mail login. With result 12040 the account needs a second check by SMS: mobile is
 * the number the code goes to, ticket names the check, and upMsg/upNum are the text and number of
 * an SMS the user may send instead.
 */
@SDKExport
public class MailAccount extends LoginResult {

    private String mobile;
    private String ticket;
    private String upMsg;
    private String upNum;

    public String getMobile() {
        return mobile;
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
}
