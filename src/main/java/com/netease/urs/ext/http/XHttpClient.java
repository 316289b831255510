/*
 * Holds the settings for one client (timeouts, retry limit, interceptors and response converter)
 * and passes each request to an XHttpExecutor through a weak reference. execute stamps the request
 * with this client before dispatch, so the executor reads these settings back from the request. An
 * ExecutorService set here is used instead of the executor's default. If the XHttpExecutor has
 * already been collected, execute drops the request and no callback fires.
 */
package com.netease.urs.ext.http;

import com.netease.urs.callback.InternalCallback;
import com.netease.urs.ext.http.converter.GsonResponseConverter;
import com.netease.urs.ext.http.converter.ResponseConverter;
import com.netease.urs.ext.http.interceptor.XInterceptor;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class XHttpClient {
    /**
     * Weak, so this client does not keep the executor alive; execute checks for null on every
     * call.
     */
    private final WeakReference<XHttpExecutor> executorRef;
    private ExecutorService executor;

    private int connectTimeout = 5000;
    private int readTimeout = 5000;

    private int maxRetries = 4;
    private ResponseConverter responseConverter;
    private List<XInterceptor> interceptors;

    public XHttpClient(XHttpExecutor executor) {
        executorRef = new WeakReference<>(executor);
    }

    public XHttpClient addInterceptor(XInterceptor interceptor) {
        if (interceptors == null) {
            interceptors = new ArrayList<>();
        }
        interceptors.add(interceptor);
        return this;
    }

    public List<XInterceptor> getInterceptors() {
        return interceptors;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public ResponseConverter getResponseConverter() {
        // Created on first access when none has been set, so callers always get a converter.
        if (responseConverter == null) {
            responseConverter = new GsonResponseConverter();
        }
        return responseConverter;
    }

    public int getMaxRetries() {
        return maxRetries;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public XHttpClient setExecutor(ExecutorService executor) {
        this.executor = executor;
        return this;
    }

    public <T> void execute(XRequest request, InternalCallback<T> callback) {
        request.setClient(this);
        XHttpExecutor xHttpExecutor = executorRef.get();
        if (null != xHttpExecutor) {
            xHttpExecutor.dispatch(executor, request, callback);
        }
    }

}
