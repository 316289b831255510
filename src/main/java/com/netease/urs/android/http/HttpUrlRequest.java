/*
 * What HttpExecutor needs from a request: its URL, a connection set up from an HttpConfig, and
 * abort with its state.
 */
package com.netease.urs.android.http;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 一个可以打开 URL 连接的请求
 */
public interface HttpUrlRequest {

    URL getURL();

    /**
     * 打开连接并设置好方法、配置与请求头, 但不发送
     */
    HttpURLConnection getHttpConnection(HttpConfig httpConfig) throws IOException;

    void abort() throws UnsupportedOperationException;

    boolean isAborted();
}
