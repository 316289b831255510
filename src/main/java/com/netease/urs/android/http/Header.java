package com.netease.urs.android.http;

/**
 * 一个 HTTP 头: 名字与值
 */
public interface Header {

    String getName();

    String getValue();
}
