package com.netease.loginapi.expose.vo;

/**
 * How to show a refused request: a message, and a button that opens a page.
 */
public class URSErrorInfo {

    private final String cnMsg;
    private final String url;
    private final String btn;

    public URSErrorInfo(String cnMsg, String url, String btn) {
        this.cnMsg = cnMsg;
        this.url = url;
        this.btn = btn;
    }

    public String getCnMsg() {
        return cnMsg;
    }

    public String getUrl() {
        return url;
    }

    public String getBtn() {
        return btn;
    }
}
