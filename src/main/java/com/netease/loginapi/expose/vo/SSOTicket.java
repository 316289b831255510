/*
 * Read-only holder for one SSO ticket entry that is filled from JSON, since its fields have only
 * getters. JsonKey maps the JSON keys ios-scheme and uico onto IOSScheme and icon. The other
 * fields carry no annotation.
 */
package com.netease.loginapi.expose.vo;

import ray.toolkit.pocketx.annotation.JsonKey;

public class SSOTicket {

    private String logo;

    private String product;

    private String productName;

    @JsonKey("ios-scheme")
    private String IOSScheme;

    private String ticket;

    @JsonKey("uico")
    private String icon;

    public String getUsername() {
        return username;
    }

    private String username;

    public String getLogo() {
        return logo;
    }

    public String getProduct() {
        return product;
    }

    public String getProductName() {
        return productName;
    }

    public String getIOSScheme() {
        return IOSScheme;
    }

    public String getTicket() {
        return ticket;
    }

    public String getIcon() {
        return icon;
    }
}
