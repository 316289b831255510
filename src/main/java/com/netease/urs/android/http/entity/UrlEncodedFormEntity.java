/*
 * Form body built once in the constructor. The pairs are joined as name=value with '&', each part
 * URL-encoded in the given charset. The content type is the form MIME type with that same charset.
 */
package com.netease.urs.android.http.entity;

import com.netease.urs.android.http.NameValuePair;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * 表单报文体: name=value&..., 名字与值按字符集 URL 编码
 */
public class UrlEncodedFormEntity extends StringEntity {

    public UrlEncodedFormEntity(List<NameValuePair> params, String charset) throws UnsupportedEncodingException {
        super(encode(params, charset), ContentType.create(ContentType.APPLICATION_FORM_URLENCODED.getMimeType(), charset));
    }

    private static String encode(List<NameValuePair> params, String charset) throws UnsupportedEncodingException {
        StringBuilder builder = new StringBuilder();
        for (NameValuePair pair : params) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            // For example, (a, "1 2") and (b, null) in utf-8 give "a=1+2&b=". A null value becomes
            // empty, but a name must not be null.
            builder.append(URLEncoder.encode(pair.getName(), charset)).append('=')
                    .append(pair.getValue() == null ? "" : URLEncoder.encode(pair.getValue(), charset));
        }
        return builder.toString();
    }
}
