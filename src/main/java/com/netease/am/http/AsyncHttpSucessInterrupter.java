package com.netease.am.http;

import com.netease.am.expose.Reserved;

/**
 * 网络请求成功时的拦截处理
 */
public interface AsyncHttpSucessInterrupter extends Reserved {

    /**
     * 处理成功结果
     *
     * @param bundle       请求
     * @param object       后台返回结果
     * @param builder      异步Builder
     * @param asyncHandleId 对应的唯一标示
     * @param tag          对应的标志位
     * @return 该回调是否拦截后续的处理
     */
    boolean handleSuccess(HttpReqBundle bundle, Object object, AsyncCommsBuilder builder, int asyncHandleId, Object tag);
}
