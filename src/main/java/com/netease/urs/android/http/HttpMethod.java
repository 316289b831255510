package com.netease.urs.android.http;

/**
 * 支持的 HTTP 请求方法, name 为协议中的方法名
 */
public enum HttpMethod {
    GET("GET"), POST("POST");

    public final String name;

    HttpMethod(String name) {
        this.name = name;
    }
}
