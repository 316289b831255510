package com.netease.loginapi.library.vo;

import com.netease.loginapi.expose.OnePassLoginTicket;

/**
 * A one-tap login ticket and the (masked) carrier number it is for.
 */
public class RGetOnePassLoginTicket implements OnePassLoginTicket {

    private String ticket;
    private String mobile;

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    @Override
    public String getTicket() {
        return ticket;
    }

    @Override
    public String toString() {
        return "RGetOnePassLoginTicket{" + ticket + ", " + mobile + "}";
    }
}
