/*
 * Re-issues a prepared HTTP request with the settings captured from an AsyncCommsBuilder and adds
 * a success interrupter. Each result goes to two listeners: the builder's original callback and a
 * FollwRequestCallback given to requestWithCallback. When callbackInterruptable is set, a
 * RespSafeVerify result is kept from the original callback, and the interrupter is told to ignore
 * the secure-verify handling result.
 */
package com.netease.urs.android.accountmanager.library;

import com.netease.am.expose.URSException;
import com.netease.am.http.AsyncCommsBuilder;
import com.netease.am.http.AsyncHttpComms;
import com.netease.am.http.HttpReqBundle;
import com.netease.urs.android.accountmanager.tools.Http;
import com.netease.urs.android.accountmanager.tools.http.AsyncHttpCallback;
import com.netease.urs.android.accountmanager.tools.http.GlobalHttpSuccessInterrupter;

/**
 * 处理用户安全校验的链式请求
 */
public class FollowRequest implements AsyncHttpCallback {

    public AsyncHttpComms.AsyncCommsCallback callback;
    public boolean callbackInterruptable;


    /**
     * 请求的对象
     */
    public Object resultSymbol;

    /**
     * 是否启用模拟结果
     */
    public boolean mockEnabled;

    /**
     * 模拟返回结果
     */
    public Object mockResult;

    /**
     * 标识
     */
    public Object tag;

    HttpReqBundle bundle;

    private FollwRequestCallback requestCallback;

    public int from;

    /**
     * Copies every builder setting up front so that the request can be replayed later without the
     * builder.
     */
    public FollowRequest(HttpReqBundle bundle, AsyncCommsBuilder builder) {
        this.from = builder.getFrom();
        this.bundle = bundle;
        this.resultSymbol = builder.getResultSymbol();
        this.callback = builder.getCallback();
        this.mockResult = builder.getMockResult();
        this.tag = builder.getTag();
        this.mockEnabled = builder.isMockEnabled();
        this.callbackInterruptable = builder.isCallbackInterruptable();
    }

    /**
     * Stores the listener before sending because the async reply arrives in onError or onSuccess,
     * which both read it.
     */
    public void requestWithCallback(FollwRequestCallback requestCallback) {
        this.requestCallback = requestCallback;

        Http.newAsyncBuilder(from, this).setTag(tag).setSuccessInterrupter(new SuccessInterrupterImpl()).setMockEnabled(mockEnabled).setMockResult(mockResult).want(resultSymbol).request(bundle);
    }

    @Override
    public void onError(URSException e, AsyncCommsBuilder builderFromCallback, int errorCategory, Object tag) {
        // The original callback is notified first and the follow listener second; either one may
        // be null and is then skipped.
        if (callback != null) {
            callback.onError(e, builderFromCallback, errorCategory, tag);
        }

        if (requestCallback != null) {
            this.requestCallback.onRequestError(e);
        }
    }

    @Override
    public void onSuccess(Object o, AsyncCommsBuilder builderFromCallback, int errorCategory, Object tag) {
        // Example: with callbackInterruptable true and a RespSafeVerify result, only
        // requestCallback receives it; any other result type reaches both listeners.
        if (callback != null && !(callbackInterruptable && (o instanceof RespSafeVerify))) {
            callback.onSuccess(o, builderFromCallback, errorCategory, tag);
        }

        if (requestCallback != null) {
            this.requestCallback.onRequestSuccess(o);
        }
    }

    public interface FollwRequestCallback {
        void onRequestError(URSException e);

        void onRequestSuccess(Object response);
    }

    /**
     * 成功拦截器实现
     */
    private class SuccessInterrupterImpl extends GlobalHttpSuccessInterrupter {
        @Override
        protected boolean ignoreSecureVerifyHandleResult() {
            // Passes the same flag to the interrupter, so secure-verify handling is ignored
            // exactly when RespSafeVerify results are kept from the original callback.
            return callbackInterruptable;
        }
    }

}
