package com.netease.am.http;

import com.netease.am.expose.Reserved;
import com.netease.am.expose.URSException;

/**
 * 网络请求出错时的拦截处理
 */
public interface AsyncHttpErrorInterrupter extends Reserved {

    /**
     * 处理异常
     *
     * @param bundle       请求
     * @param e            异常
     * @param builder      异步Builder
     * @param asyncHandleId 对应的唯一标示
     * @param tag          对应的标志位
     * @return 该回调是否拦截后续的处理
     */
    boolean handleError(HttpReqBundle bundle,URSException e, AsyncCommsBuilder builder, int asyncHandleId, Object tag);

}
