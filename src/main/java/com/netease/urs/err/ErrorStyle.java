package com.netease.urs.err;

/**
 * How the server asks a refused request to be shown: a message and a button that opens a page
 * (the "errorStyle" object of a reply).
 */
public class ErrorStyle {

    private String content;
    private String rightUrl;
    private String rightBtn;

    public String getContent() {
        return content;
    }

    public String getRightUrl() {
        return rightUrl;
    }

    public String getRightBtn() {
        return rightBtn;
    }
}
