/*
 * Asynchronous HTTP entry points. get, post and request return nothing, so results arrive through
 * AsyncCommsCallback along with the builder, a handle id and the tag.
 */
package com.netease.am.http;

import com.netease.am.expose.URSException;
import com.netease.urs.android.http.HttpMethod;
import com.netease.urs.android.http.NameValuePair;
import com.netease.urs.android.http.utils.parameter.library.Parameterizable;

import java.util.List;

public interface AsyncHttpComms {

    public void get(String url, Parameterizable parameters);

    public void get(String url, List<NameValuePair> props);

    public void post(String url, Object parameter);

    void request(HttpReqBundle bundle);

    public void request(HttpMethod method, String url, Object paramsObject);

    /**
     * 异步回调函数
     */
    public interface AsyncCommsCallback {

        /**
         * The same handleId and tag reach onError and onSuccess, so one callback can tell its
         * calls apart.
         */
        public void onError(URSException ex, AsyncCommsBuilder builder, int handleId, Object tag);

        public void onSuccess(Object obj, AsyncCommsBuilder builder, int handleId, Object tag);
    }
}
