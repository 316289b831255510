/*
 * Turns a relative path into a full URL, plain or HTTPS.
 */
package com.netease.am.http;

/**
 * 子路径到完整 URL 形式的转换
 */
public interface URLBuilder {

    public String getHttpsURL(String path);

    public String getURL(String path);
}
