/*
 * Synchronous HTTP contract: get and post return the raw HttpResponse, and execute sends a
 * prepared HttpRequest. The read methods turn a request into a typed result, and failures surface
 * as URSException, although read(Request) declares none.
 */
package com.netease.loginapi.http;

import com.netease.loginapi.expose.URSException;
import com.netease.urs.android.http.HttpConfig;
import com.netease.urs.android.http.HttpEntity;
import com.netease.urs.android.http.HttpExecutor;
import com.netease.urs.android.http.HttpMethod;
import com.netease.urs.android.http.HttpRequest;
import com.netease.urs.android.http.HttpResponse;
import com.netease.urs.android.http.NameValuePair;

import java.util.List;

public interface HttpComms {

    public void setHttpConfig(HttpConfig config);

	public HttpResponse get(String url, List<NameValuePair> nameValuePairs) throws URSException;

	public HttpResponse post(String url, HttpEntity entity) throws URSException;

    public HttpResponse execute(HttpRequest request) throws URSException;

    public <T> T read(Request request);

    public <T> T read(HttpMethod method, String url, Object params) throws URSException;

	public HttpExecutor getHttpExecutor();
}
