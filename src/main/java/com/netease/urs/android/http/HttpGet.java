/*
 * A request that reports GET as its method; the parameters must already be in the URL.
 */
package com.netease.urs.android.http;

import java.net.MalformedURLException;

/**
 * GET 请求, 参数已拼在 URL 中
 */
public class HttpGet extends HttpRequest {

    public HttpGet(String url) throws MalformedURLException {
        super(url);
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.GET;
    }
}
