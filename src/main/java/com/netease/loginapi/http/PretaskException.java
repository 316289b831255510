/*
 * Wraps a URSException raised by a pretask, copying its type and code, passing it on as the cause,
 * and recording which API the failing pretask belonged to.
 */
package com.netease.loginapi.http;

import com.netease.loginapi.expose.Reserved;
import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSException;

/**
 * 当{@link Pretask#execute()}执行异常时抛出
 * <br>
 */
public class PretaskException extends URSException implements Reserved {

    private URSAPI api;

    public PretaskException(Pretask pretask, URSException e) {
        super(e.getType(), e.getCode(), e);
        api = pretask.getAPI();
    }

    /**
     * 抛出异常的{@link URSAPI}
     */
    public URSAPI getAPI() {
        return api;
    }
}
