/*
 * A request parameter; UrlEncodedFormEntity writes it as name=value.
 */
package com.netease.urs.android.http;

/**
 * 一个请求参数: 名字与值
 */
public interface NameValuePair {

    String getName();

    String getValue();
}
