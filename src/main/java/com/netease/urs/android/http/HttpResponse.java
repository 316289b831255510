/*
 * Holds one reply from HttpExecutor: its status line, its body stream and the connection it came
 * from. The body is read once, either as a stream or as text. close then releases both the stream
 * and the connection.
 */
package com.netease.urs.android.http;

import com.netease.urs.android.http.message.AbstractHttpMessage;
import com.netease.urs.android.http.protocol.StatusLine;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * 一个 HTTP 响应: 状态行、响应头与报文体, 用完须 close
 */
public class HttpResponse extends AbstractHttpMessage {

    private final StatusLine statusLine;
    private final InputStream content;
    private final HttpURLConnection connection;

    public HttpResponse(StatusLine statusLine, InputStream content, HttpURLConnection connection) {
        this.statusLine = statusLine;
        this.content = content;
        this.connection = connection;
    }

    public StatusLine getStatusLine() {
        return statusLine;
    }

    /**
     * 报文体的流, 没有报文体时为 null
     */
    public InputStream getEntity() {
        return content;
    }

    /**
     * 按字符集读出整个报文体, 没有报文体时为 ""
     */
    public String getResponseAsString(String charset) throws IOException {
        if (content == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Copies 4096 bytes at a time until read returns -1. The stream is consumed but not closed
        // here, so close is still needed.
        for (int n; (n = content.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toString(charset);
    }

    public void close() {
        // A failure closing the stream is ignored, so the connection is disconnected in every
        // case.
        try {
            if (content != null) {
                content.close();
            }
        } catch (IOException ignored) {
        }
        if (connection != null) {
            connection.disconnect();
        }
    }
}
