package com.netease.loginapi.expose.vo;

/**
 * The address of a page of the mobile security center.
 */
public class MobileSecureCenter {

    private final String url;

    public MobileSecureCenter(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
