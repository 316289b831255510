/*
 * Contract for receiving the header list of an HTTP response through one setter.
 */
package com.netease.urs.android.accountmanager.tools.http;

import com.netease.urs.android.http.Header;

import java.util.List;

public interface HeaderCollector {
    /**
     * 获取响应头信息
     *
     * @param headers 响应头
     */
    void setHeaders(List<Header> headers);
}
