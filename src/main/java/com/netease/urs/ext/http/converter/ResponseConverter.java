package com.netease.urs.ext.http.converter;

import com.netease.urs.ext.http.XRequest;

import java.lang.reflect.Type;

/**
 * Takes a Type rather than a Class, so parameterized model types can be requested.
 */
public interface ResponseConverter {

    /**
     * 把服务器返回的字符串数据转换成model对象
     *
     * @param request  请求信息
     * @param strBody  服务器响应数据
     * @param tClass   泛型类对象
     */
    <T> T convert(XRequest request, String strBody, Type tClass);

}
