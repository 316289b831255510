/*
 * Immutable pair of a MIME type and a charset. toString renders it as a Content-Type header value,
 * and all three constants use utf-8.
 */
package com.netease.urs.android.http.entity;

/**
 * 报文体的类型与字符集
 */
public class ContentType {

    public static final ContentType APPLICATION_JSON = create("application/json", "utf-8");
    public static final ContentType APPLICATION_FORM_URLENCODED = create("application/x-www-form-urlencoded", "utf-8");
    public static final ContentType TEXT_HTML = create("text/html", "utf-8");

    private final String mimeType;
    private final String charset;

    private ContentType(String mimeType, String charset) {
        this.mimeType = mimeType;
        this.charset = charset;
    }

    public static ContentType create(String mimeType, String charset) {
        return new ContentType(mimeType, charset);
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getCharset() {
        return charset;
    }

    @Override
    public String toString() {
        // For example, application/json with utf-8 gives "application/json; charset=utf-8"; a null
        // charset leaves only the MIME type.
        return charset == null ? mimeType : mimeType + "; charset=" + charset;
    }
}
