/*
 * Sends an HttpRequest2 through an OkHttpClient received as a plain Object, reading url, headers,
 * method and content straight from the request's fields. This means initUrlAndMethod must run
 * first, which getResponse ensures.
 */
package com.netease.mam.agent.net;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkHttpRequest {
    /**
     * Every POST body is labelled as UTF-8 JSON, whatever its bytes are.
     */
    private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");  
    private Object httpClient;
    private HttpRequest2 request;
    
    OkHttpRequest(Object httpClient, HttpRequest2 request) {
        this.httpClient = httpClient;
        this.request = request;
    }
    
    String execute2() throws Exception {
    	// instanceof is false for null as well, so a missing client throws here.
    	if (!(httpClient instanceof OkHttpClient)) {
            throw new Exception("client is null or client is not instance of OkHttpClient");
    	}
        OkHttpClient client = (OkHttpClient)httpClient;
        Request.Builder builder = new Request.Builder().url(request.url);
        if (request.headers != null && request.headers.size() > 0) {
            for (Map.Entry<String, String> e : request.headers.entrySet()) {
                if (e.getValue() != null) {
                    builder.addHeader(e.getKey(), e.getValue());
                }
            }
        }
        // Without a body the builder keeps its default GET.
        if (request.method.equals(HttpRequest2.POST_METHOD)) {
            builder.post(RequestBody.create(JSON_MEDIA_TYPE, request.content));  
        }
        // execute is synchronous and blocks the calling thread.
        Response rsp = client.newCall(builder.build()).execute();
        // Only a 200 body is read, through readStream, so the GB2312 rule still applies; for any
        // other status the body is closed and null is returned.
        if (rsp.code() == HttpURLConnection.HTTP_OK) {
            InputStream in = rsp.body().byteStream();
            return request.readStream(in);
        } else {
            rsp.body().close();
        }
        return null;
    }
}
