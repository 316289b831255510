package com.netease.loginapi.expose;

/**
 * Result of an SDK call. onError gets the error type (a URSException type), the legacy code, the
 * code of the failed request's path, the message, the error's data and the builder's tag.
 */
public interface URSAPICallback {

    void onError(URSAPI api, int type, int code, int subCode, String msg, Object data, Object tag);

    void onSuccess(URSAPI api, Object data, Object tag);
}
