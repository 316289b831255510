/*
 * Base for init callbacks: subclasses supply onSuccess, and errors go to the wrapped
 * InternalCallback. A null error is replaced by a 661001 init exception, and with no wrapped
 * callback errors are dropped.
 */
package com.netease.urs.modules.sdkinit;

import com.netease.urs.callback.InternalCallback;
import com.netease.urs.err.URSException;
import com.netease.urs.export.URSCallback;

/**
 * 默认初始化回调，具体处理部分写到该类。
 */
public abstract class DefaultInitCallback implements URSCallback<String> {
    private final InternalCallback<?> internalCallback;

    public DefaultInitCallback(InternalCallback<?> callback) {
        this.internalCallback = callback;
    }

    @Override
    public void onError(URSException e) {
        if (this.internalCallback != null) {
            e = e == null ? URSException.create(661001, "初始化发生异常") : e;
            this.internalCallback.deliverError(e);
        }
    }
}
