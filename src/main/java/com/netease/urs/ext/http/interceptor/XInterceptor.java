/*
 * One step of a request chain: it takes the chain and returns a response.
 */
package com.netease.urs.ext.http.interceptor;

import com.netease.urs.ext.http.XResponse;
import com.netease.urs.ext.http.chain.Chain;

public interface XInterceptor {
    XResponse intercept(Chain chain) throws Exception;
}
