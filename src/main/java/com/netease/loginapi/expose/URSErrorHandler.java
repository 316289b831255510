package com.netease.loginapi.expose;

import android.content.Context;

/**
 * Handles the errors of one type (a URSException type, or 7 for every type) for all SDK calls,
 * before the call's own callback; returns true when it handled the error.
 */
public interface URSErrorHandler {

    boolean handle(Context context, URSAPI api, int type, int code, int subCode, String msg, Object data);

    int getErrorType();
}
