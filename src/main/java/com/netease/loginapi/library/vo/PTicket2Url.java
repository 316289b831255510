/*
 * Holds two URLs, a domain and a product for a server-side ticket exchange. The ticket comes from
 * the result of a web-ticket pre-task. After construction, only applyTaskResult changes state.
 * onPreSerialize does nothing, onSerialized returns null and addNullValue returns false.
 */
package com.netease.loginapi.library.vo;

import com.netease.loginapi.expose.Reserved;
import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.http.PretaskResultReceiver;
import com.netease.urs.android.http.NameValuePair;
import com.netease.urs.android.http.utils.parameter.SerializeListener;
import com.netease.urs.android.http.utils.parameter.library.Parameterizable;

import java.util.List;

/**
 * 进行服务端ticket换取时
 */
public class PTicket2Url implements Reserved, PretaskResultReceiver, SerializeListener, Parameterizable {

    /** 换得的服务端ticket */
    private String ticket;
    private String url;
    private String url2;
    private String domain;
    private String product;

    public PTicket2Url(String url1, String url2, String domain, String product) {
        this.url = url1;
        this.url2 = url2;
        this.domain = domain;
        this.product = product;
    }

    @Override
    public void applyTaskResult(URSAPI api, Object result) {
        // Results from any other API are ignored. For AQUIRE_WEB_TICKET the result is cast to
        // WebTicketResult, so a result of another type throws ClassCastException.
        if (api == URSAPI.AQUIRE_WEB_TICKET) {
            this.ticket = ((WebTicketResult) result).ticket;
        }
    }

    @Override
    public boolean addNullValue() {
        return false;
    }

    @Override
    public void onPreSerialize() {
    }

    @Override
    public List<NameValuePair> onSerialized(List<NameValuePair> parameters) {
        return null;
    }
}
