package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the QQ open SDK (not served by a registry; QQ sign-in is not rebuilt): login opens the
 * QQ app's sign-in (action {@link #ACTION_LOGIN}, extras appid and scope) for a result (request 11101),
 * and the caller hands that result on (onActivityResultData): RESULT_OK with the sign-in's JSON
 * (access_token, openid, expires_in) in the extra "response" completes the login, RESULT_CANCELED
 * cancels it, anything else fails. It keeps no session.
 */
public class Tencent {

    public static final String ACTION_LOGIN = "com.tencent.tauth.action.LOGIN";
    public static final int REQUEST_LOGIN = 11101;

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public boolean isSessionValid() {
        return false;
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        try {
            activity.startActivityForResult(new Intent(ACTION_LOGIN).putExtra("appid", appId).putExtra("scope", scope), REQUEST_LOGIN);
            return 0;
        } catch (ActivityNotFoundException e) {
            listener.onError(new UiError(-1, "QQ is not installed"));
            return -1;
        }
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN) {
            return false;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel();
        } else if (resultCode != Activity.RESULT_OK || data == null || data.getStringExtra("response") == null) {
            listener.onError(new UiError(resultCode, "QQ sign-in failed"));
        } else {
            try {
                listener.onComplete(new JSONObject(data.getStringExtra("response")));
            } catch (JSONException e) {
                listener.onError(new UiError(-4, e.getMessage()));
            }
        }
        return true;
    }

    public void logout(Context context) {
    }
}
