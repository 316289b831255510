/*
 * Sends one HttpRequest over HttpURLConnection and wraps the reply in an HttpResponse. Before the
 * connection is opened, execute copies the extra headers and then the config's default headers
 * onto the request, but only for names the request lacks. It then writes any entity and gathers
 * the status line, body stream and response headers. The config is never null, because both the
 * constructor and setConfig substitute a fresh HttpConfig.
 */
package com.netease.urs.android.http;

import com.netease.urs.android.http.protocol.StatusLine;
import com.netease.urs.android.http.message.BasicHttpHeader;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 按配置执行请求: 打开连接, 加上默认头与附加头, 发送报文体并读回响应
 */
public class HttpExecutor {

    private HttpConfig config;
    /**
     * These headers persist and apply to every later execute. Duplicates are judged by
     * Header.equals, so a BasicHttpHeader with the same name and value is stored once.
     */
    private final List<Header> extraHeaders = new ArrayList<>();

    public HttpExecutor() {
        this(null);
    }

    public HttpExecutor(HttpConfig config) {
        this.config = config == null ? new HttpConfig() : config;
    }

    public HttpConfig getConfig() {
        return config;
    }

    public void setConfig(HttpConfig config) {
        this.config = config == null ? new HttpConfig() : config;
    }

    /**
     * 之后每次请求都带上这些头, 已有的同样的头不重复添加
     */
    public HttpExecutor addExtraHeaders(List<Header> headers) {
        if (headers != null) {
            for (Header header : headers) {
                if (header != null && !extraHeaders.contains(header)) {
                    extraHeaders.add(header);
                }
            }
        }
        return this;
    }

    public HttpResponse execute(HttpRequest request) throws IOException {
        // Extras come before defaults. When both carry a name, the extra is added and the default
        // is then skipped. Of several same-named extras, only the first is added.
        List<Header> headers = new ArrayList<>(extraHeaders);
        if (config.getDefaultHeaders() != null) {
            headers.addAll(config.getDefaultHeaders());
        }
        // 请求自身的头优先; the others join the request, where its response's reader finds them
        for (Header header : headers) {
            if (request.getFirstHeader(header.getName()) == null) {
                request.addHeader(header);
            }
        }
        // The merge above runs before this call, so the headers are already on the request when
        // its connection is opened.
        HttpURLConnection conn = request.getHttpConnection(config);
        HttpEntity entity = request.getEntity();
        if (entity != null) {
            conn.setDoOutput(true);
            if (entity.getContentType() != null) {
                conn.setRequestProperty("Content-Type", entity.getContentType().toString());
            }
            if (entity.getContentEncoding() != null) {
                conn.setRequestProperty("Content-Encoding", entity.getContentEncoding());
            }
            try (OutputStream os = conn.getOutputStream()) {
                request.flush(os);
            }
        }
        int code = conn.getResponseCode();
        // For codes 400 and up the body comes from the error stream, which may be null;
        // HttpResponse treats null as no body.
        InputStream content = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
        HttpResponse response = new HttpResponse(new StatusLine(code, conn.getResponseMessage()), content, conn);
        for (Map.Entry<String, List<String>> field : conn.getHeaderFields().entrySet()) {
            // 状态行的 key 为 null
            if (field.getKey() != null) {
                for (String value : field.getValue()) {
                    response.addHeader(new BasicHttpHeader(field.getKey(), value));
                }
            }
        }
        // The response now owns the connection, and the caller must close it.
        return response;
    }
}
