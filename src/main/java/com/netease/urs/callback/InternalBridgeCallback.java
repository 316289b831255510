/*
 * Adapts an internal callback to a public URSCallback, forwarding results and errors unchanged.
 */
package com.netease.urs.callback;

import androidx.annotation.NonNull;

import com.netease.urs.err.URSException;
import com.netease.urs.export.URSCallback;

public class InternalBridgeCallback<T> extends InternalCallback<T> {

    protected final URSCallback<T> callback;

    public InternalBridgeCallback(URSCallback<T> callback, @NonNull Class<T> clazz) {
        super(clazz);
        this.callback = callback;
    }

    @Override
    public void deliverResult(int r, T response) {
        // The wrapped callback may be null; results and errors are then silently dropped.
        if (callback != null) {
            callback.onSuccess(r, response);
        }
    }

    @Override
    public void deliverError(URSException exception) {
        if (callback != null) {
            callback.onError(exception);
        }
    }
}
