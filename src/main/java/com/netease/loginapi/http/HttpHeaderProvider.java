/*
 * Supplies a list of headers to be added to a request.
 */
package com.netease.loginapi.http;

import com.netease.loginapi.expose.Reserved;
import com.netease.urs.android.http.Header;

import java.util.List;

/**
 * 提供需要加入到请求中的Header列表
 */
public interface HttpHeaderProvider extends Reserved {
    public List<Header> provideHttpHeaders();
}
