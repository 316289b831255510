/*
 * Holds a login ticket and turns it into a ticket-login URL. There is no ticket setter, so ticket
 * must already be set when buildAuthorizedUrl runs, or the URL carries the text null.
 */
package com.netease.urs.model;

import com.netease.urs.annotation.SDKExport;
import com.netease.urs.utils.CommonUtil;

import java.net.URLEncoder;

@SDKExport
public class Token2Ticket {

    private String authorizedUrl = "";
    private String ticket;

    /**
     * @param product  产品名
     * @param url      跳转链接
     * @param url2     跳转链接
     * @param domains  跳转的Cookie需要设置到的domain，为空时使用默认domain
     */
    public void buildAuthorizedUrl(String product, String url, String url2, String domains) {
        // When CommonUtil.allNotEmpty rejects url and url2, returns without touching
        // authorizedUrl, which keeps its earlier value (the empty string at first).
        if (!CommonUtil.allNotEmpty(url, url2))
            return;
        //拼接一次登录URL
        authorizedUrl = "https://reg.login.example/services/ticketlogin?";
        authorizedUrl += "ticket=" + ticket + "&";
        authorizedUrl += "url=" + encode(url) + "&";
        authorizedUrl += "url2=" + encode(url2) + "&";
        authorizedUrl += "product=" + product + "&";
        // Only a null domains falls back to the fixed default; an empty string is encoded and
        // sent.
        authorizedUrl += "domains=" + (domains == null? "login.example" : encode(domains));
    }

    /**
     * Percent-encodes with UTF-8 and returns the raw input if encoding throws.
     */
    String encode(String url) {
        try {
            return URLEncoder.encode(url, "UTF-8");
        } catch (Exception e) {
            return url;
        }
    }

    public String getAuthorizedUrl() {
        return authorizedUrl;
    }

    public String getTicket() {
        return ticket;
    }

    @Override
    public String toString() {
        return "ticket : " + ticket + "\n" + " authorizedUrl : " + authorizedUrl;
    }

}
