/*
 * A POST request whose body is the entity set through setHttpEntity.
 */
package com.netease.urs.android.http;

import java.net.MalformedURLException;

/**
 * POST 请求, 参数在报文体中
 */
public class HttpPost extends HttpRequest {

    /**
     * Null until it is set; with no entity, HttpExecutor neither enables output nor writes a body.
     */
    private HttpEntity entity;

    public HttpPost(String url) throws MalformedURLException {
        super(url);
    }

    public void setHttpEntity(HttpEntity entity) {
        this.entity = entity;
    }

    @Override
    public HttpEntity getEntity() {
        return entity;
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.POST;
    }
}
