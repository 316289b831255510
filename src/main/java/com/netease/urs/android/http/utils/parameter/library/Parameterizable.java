package com.netease.urs.android.http.utils.parameter.library;

/**
 * 可以按字段转换为请求参数的对象
 */
public interface Parameterizable {

    /**
     * 值为 null 的字段是否也作为参数(值为空串)
     */
    boolean addNullValue();
}
