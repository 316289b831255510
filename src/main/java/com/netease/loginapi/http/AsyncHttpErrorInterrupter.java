package com.netease.loginapi.http;

import com.netease.loginapi.expose.Reserved;
import com.netease.loginapi.expose.URSException;

/**
 * 异常拦截器
 *
 * @see AsyncCommsBuilder#isCallbackInterruptable()
 */
public interface AsyncHttpErrorInterrupter extends Reserved {

    /**
     * 处理异常。
     * @return 如果异常已经被处理，返回true
     */
    public boolean handleError(Request request, URSException e, AsyncCommsBuilder builder, int requestId, Object tag);

}
