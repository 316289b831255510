/*
 * Read-only view of one request: URL, HTTP method, parameters and expected result type.
 */
package com.netease.am.http;

import com.netease.urs.android.http.HttpMethod;

/**
 * 描述 http 请求的所有参数
 */
public interface HttpReqBundle {

    public String getURL();
    public HttpMethod getHttpMethod();
    public Object getParams();
    public Object getResultType();
}
