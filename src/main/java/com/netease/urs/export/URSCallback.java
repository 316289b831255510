package com.netease.urs.export;

import com.netease.urs.err.URSException;

/**
 * The result of an SDK call: onSuccess with the server's result code and the payload, or onError.
 */
public interface URSCallback<T> {

    void onSuccess(int code, T result);

    void onError(URSException e);
}
