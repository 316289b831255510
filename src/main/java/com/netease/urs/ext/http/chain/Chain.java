package com.netease.urs.ext.http.chain;

import com.netease.urs.ext.http.XRequest;
import com.netease.urs.ext.http.XResponse;

/**
 * 拦截器调用链
 */
public interface Chain {


    /**
     * 原始请求参数
     */
    XRequest request();

    /**
     * 转发请求
     *
     * @param xRequest 请求
     */
    XResponse proceed(XRequest xRequest) throws Exception;


}
