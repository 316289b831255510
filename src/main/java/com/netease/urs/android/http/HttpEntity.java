/*
 * Request body contract. HttpExecutor sends the non-null getContentType and getContentEncoding
 * values as the Content-Type and Content-Encoding headers, then has the request write the bytes.
 */
package com.netease.urs.android.http;

import com.netease.urs.android.http.entity.ContentType;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 随请求发送的报文体
 */
public interface HttpEntity {

    /**
     * 报文体的内容, 每次调用都从头读起
     */
    InputStream getContent() throws IOException;

    void writeTo(OutputStream os) throws IOException;

    ContentType getContentType();

    /**
     * 压缩方式的名字(Content-Encoding), 未压缩时为 null
     */
    String getContentEncoding();
}
