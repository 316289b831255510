/*
 * Contract for starting HTTP requests without waiting: the get, post and request methods return
 * nothing. Outcomes arrive through AsyncCommsCallback, which receives either the result or a
 * URSException, together with the builder, a request id and the tag.
 */
package com.netease.loginapi.http;

import com.netease.loginapi.expose.URSException;
import com.netease.urs.android.http.HttpMethod;
import com.netease.urs.android.http.NameValuePair;
import com.netease.urs.android.http.utils.parameter.library.Parameterizable;

import java.util.List;

/**
 * 异步Http
 */
public interface AsyncHttpComms {

	public void get(String url, List<NameValuePair> parameterList);

	public void get(String url, Parameterizable parameters);

	public void post(String url, Object object);

    public void request(HttpMethod method, String url, Object object);

    public void request(Request request);

	public static interface AsyncCommsCallback {
		public void onSuccess(Object result, AsyncCommsBuilder builder, int requestId, Object tag);

		public void onError(URSException error, AsyncCommsBuilder err, int requestId, Object tag);
	}
}
