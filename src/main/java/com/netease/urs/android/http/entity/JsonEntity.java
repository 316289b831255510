/*
 * A StringEntity typed application/json, or typed by the Json object itself when that object
 * returns a non-null content type.
 */
package com.netease.urs.android.http.entity;

import com.netease.urs.android.http.Json;

/**
 * JSON 报文体; 由 {@link Json} 对象构造时用它声明的类型
 */
public class JsonEntity extends StringEntity {

    public JsonEntity(String json) {
        super(json, ContentType.APPLICATION_JSON);
    }

    public JsonEntity(Json json) {
        super(json.toJson(), json.getContentType() == null ? ContentType.APPLICATION_JSON : json.getContentType());
    }
}
