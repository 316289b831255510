/*
 * Holds an activity and implements the asynchronous HTTP callback. The error, success and
 * handleResult bodies are empty, so results passed to it cause no action.
 */
package com.netease.urs.android.accountmanager.tools;

import android.app.Activity;

import com.netease.am.expose.URSException;
import com.netease.am.http.AsyncCommsBuilder;
import com.netease.urs.android.accountmanager.tools.http.AsyncHttpCallback;

/**
 * 处理账号安全验证流程提供
 *
 */
public class SecureVerifier implements AsyncHttpCallback {

    private Activity activity;
    private int resultState;

    public SecureVerifier(Activity activity) {
        this.activity = activity;
    }

    public void handleResult(String extra, Object data) {

    }

    @Override
    public void onError(URSException e, AsyncCommsBuilder builder, int errorCode, Object state) {

    }

    @Override
    public void onSuccess(Object res, AsyncCommsBuilder builder, int commReqId, Object state) {

    }
}
