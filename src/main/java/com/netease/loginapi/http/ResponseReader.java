/*
 * Contract for decoding an HTTP response, together with the request details, into a result object,
 * throwing URSException when decoding fails.
 */
package com.netease.loginapi.http;

import com.netease.loginapi.expose.URSException;
import com.netease.urs.android.http.HttpResponse;

/**
 * HTTP应答结果解码器
 */
public interface ResponseReader {

    public static final String DEFAULT_CHARSET = "utf-8";

    /**
     * @param comms {@link BaseHttpComms}对象，包含了此次请求的详细信息
     * @param response HTTP请求的应答，包含了HTTP状态代码、应答变头等
     */
    Object read(BaseHttpComms comms, HttpResponse response) throws URSException;
}
