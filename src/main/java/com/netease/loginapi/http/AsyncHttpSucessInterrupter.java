/*
 * Success-side counterpart of AsyncHttpErrorInterrupter: it receives the request, result, builder,
 * request id and tag, and returns a boolean.
 */
package com.netease.loginapi.http;

import com.netease.loginapi.expose.Reserved;

/**
 * 成功结果拦截器
 *
 * @see AsyncHttpErrorInterrupter
 */
public interface AsyncHttpSucessInterrupter extends Reserved {

    public boolean handleSuccess(Request request, Object result, AsyncCommsBuilder builder, int requestId, Object tag);
}
