package com.netease.am.expose.vo;

import com.netease.am.library.URSBaseResponse;

/**
 * What the server said about a refused request: code, messages and the page it points to.
 */
public class URSErrorInfo {

    private int code;
    private String message;
    private String cnMessage;
    private String url;
    private String button;

    public static URSErrorInfo createURSErrorInfo(URSBaseResponse response) {
        URSErrorInfo info = new URSErrorInfo();
        info.code = response.getResultCode();
        info.message = response.getMessage();
        info.cnMessage = response.getCnMessage();
        info.url = response.getUrl();
        info.button = response.getButton();
        return info;
    }

    @Override
    public String toString() {
        return code + ":" + message + "/" + cnMessage + " " + url + " " + button;
    }
}
