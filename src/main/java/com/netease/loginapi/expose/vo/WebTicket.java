package com.netease.loginapi.expose.vo;

/**
 * A ticket for the web, and the URL that logs the web view in with it.
 */
public class WebTicket {

    private final String ticket;
    private final String recommendUrl;

    public WebTicket(String ticket, String recommendUrl) {
        this.ticket = ticket;
        this.recommendUrl = recommendUrl;
    }

    public String getRecommendUrl() {
        return recommendUrl;
    }

    @Override
    public String toString() {
        return "WebTicket{" + ticket + ", " + recommendUrl + "}";
    }
}
