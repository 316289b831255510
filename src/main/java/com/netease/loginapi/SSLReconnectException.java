/*
 * Builds a URSException from an API code and a message, passing RuntimeCode.BASE, -1 and a plain
 * Exception that holds the message.
 */
package com.netease.loginapi;

import com.netease.am.expose.RuntimeCode;
import com.netease.loginapi.expose.URSException;

public class SSLReconnectException extends URSException {
    public SSLReconnectException(int apiCode, String errorMessage) {
        super(RuntimeCode.BASE, apiCode, -1, new Exception(errorMessage));
    }
}
