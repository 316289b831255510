/*
 * Text body that produces its bytes on demand. getContent and writeTo both call getBytes, which
 * encodes with the content type's charset and then runs the optional compressor, so every call
 * encodes again. getContentEncoding reports the compressor's name, so the header sent matches the
 * bytes.
 */
package com.netease.urs.android.http.entity;

import com.netease.urs.android.http.Compress;
import com.netease.urs.android.http.HttpEntity;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 以文本为内容的报文体, 按类型中的字符集编码, 可选压缩
 */
public class StringEntity implements HttpEntity {

    private final String content;
    private final ContentType contentType;
    private Compress compress;

    public StringEntity(String content, ContentType contentType) {
        // A null string is stored as "", which gives an empty body instead of a failure.
        this.content = content == null ? "" : content;
        this.contentType = contentType;
    }

    public void enableCompress(Compress compress) {
        this.compress = compress;
    }

    private byte[] getBytes() throws IOException {
        // Falls back to utf-8 when there is no content type or it has no charset. An unknown
        // charset name throws UnsupportedEncodingException, which is an IOException.
        String charset = contentType == null || contentType.getCharset() == null ? "utf-8" : contentType.getCharset();
        byte[] bytes = content.getBytes(charset);
        return compress == null ? bytes : compress.compress(bytes);
    }

    @Override
    public InputStream getContent() throws IOException {
        return new ByteArrayInputStream(getBytes());
    }

    @Override
    public void writeTo(OutputStream os) throws IOException {
        os.write(getBytes());
    }

    @Override
    public ContentType getContentType() {
        return contentType;
    }

    @Override
    public String getContentEncoding() {
        return compress == null ? null : compress.getName();
    }

    @Override
    public String toString() {
        return content;
    }
}
