/*
 * One step of an interceptor chain. proceed builds a new chain one index further on, holding the
 * given request, and hands it to the interceptor at this index. Each interceptor can therefore
 * replace the request before passing it on.
 */
package com.netease.urs.ext.http.chain;

import com.netease.urs.ext.http.XRequest;
import com.netease.urs.ext.http.XResponse;
import com.netease.urs.ext.http.interceptor.XInterceptor;

import java.util.List;

/**
 * Hands a request to interceptors[index]; its proceed passes it on to the next one.
 */
public class XInterceptorChain implements Chain {

    private final List<XInterceptor> interceptors;
    private final int index;
    private final XRequest request;

    public XInterceptorChain(List<XInterceptor> interceptors, int index, XRequest request) {
        this.interceptors = interceptors;
        this.index = index;
        this.request = request;
    }

    @Override
    public XRequest request() {
        return request;
    }

    @Override
    public XResponse proceed(XRequest xRequest) throws Exception {
        // The list is shared, not copied. Calling proceed on the chain past the last interceptor
        // fails in List.get with IndexOutOfBoundsException.
        return interceptors.get(index).intercept(new XInterceptorChain(interceptors, index + 1, xRequest));
    }
}
