/*
 * Handles errors from the URS login SDK's initialization by showing a short toast, and leaves
 * errors from every other API unhandled by returning false.
 */
package com.netease.urs.android.accountmanager.sdk;

import android.content.Context;

import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSErrorHandler;
import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.Tracker;

import ray.toolkit.pocketx.tool.Androids;

public class WildcardErrorHandler implements URSErrorHandler {

    @Override
    public boolean handle(Context context, URSAPI ursapi, int ursHc, int ursResultCode, int apiResultCode, String message, Object requestCodeOrObject) {
        if (ursapi == URSAPI.SDK_INIT) {
            // Result code 2002 gets only a network-not-connected toast; any other init failure
            // shows the generic init-error string and is logged with the result code and request
            // object.
            if (ursResultCode == 2002) {
                Androids.shortToast(context, "网络未连接");
            } else {
                Androids.shortToast(context, context.getString(R.string.error_sdk_init));
                Tracker.logErrorMessage("SDK Init", "Init error[%s]%s", ursResultCode, requestCodeOrObject);
            }
            // Returning true tells the caller the init error has been dealt with.
            return true;
        }
        return false;
    }

    @Override
    public int getErrorType() {
        return 7;
    }


}
