/*
 * Pairs a JSON text with the content type to send it as.
 */
package com.netease.urs.android.http;

import com.netease.urs.android.http.entity.ContentType;

public interface Json {
    String toJson();

    ContentType getContentType();
}
