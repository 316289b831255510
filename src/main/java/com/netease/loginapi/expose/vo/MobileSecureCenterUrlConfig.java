package com.netease.loginapi.expose.vo;

/**
 * Which page (module) of the mobile security center to open, and the token to open it with (null
 * for the pages that need no login).
 */
public class MobileSecureCenterUrlConfig {

    private final String module;
    private final String token;

    private MobileSecureCenterUrlConfig(String module, String token) {
        this.module = module;
        this.token = token;
    }

    public static MobileSecureCenterUrlConfig fromLoginModule(String module, String token) {
        return new MobileSecureCenterUrlConfig(module, token);
    }

    public String getModule() {
        return module;
    }

    public String getToken() {
        return token;
    }
}
