package com.netease.urs.android.accountmanager.tools;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.netease.loginapi.NEConfig;
import com.netease.loginapi.URSdk;
import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSException;
import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.base.AppFragment;

import ray.toolkit.pocketx.tool.Androids;
import ray.toolkit.pocketx.widgets.dialog.DialogBuilder;

/**
 * The app's side of the login SDK: its config, id and version, and the dialog for the errors its
 * calls report (URSAPICallback.onError's arguments).
 */
public class UrsHelper {

    /**
     * The product the app creates the login SDK for.
     */
    static final String PRODUCT = "ursapp_client";

    public interface OnDismissListener {
        void onDismiss();
    }

    public static NEConfig getConfig() {
        return URSdk.getConfig(PRODUCT);
    }

    /**
     * The app id the SDK got at its init; null before that.
     */
    public static String getConfigId() {
        NEConfig config = getConfig();
        return config == null ? null : config.getId();
    }

    public static String getSdkVersion() {
        return NEConfig.SDK_VERSION;
    }

    public static void handleUrsError(AppFragment fragment, URSAPI api, int type, int code, int subCode, String message, Object error, Object tag) {
        showError(fragment, api, type, code, subCode, message, error, tag, null);
    }

    public static void showError(AppFragment fragment, URSAPI api, int type, int code, int subCode, String message, Object error, Object tag) {
        showError(fragment, api, type, code, subCode, message, error, tag, null);
    }

    /**
     * A dialog with the SDK's message: the network text for an IO error, else the server's
     * message, else the code.
     */
    public static void showError(AppFragment fragment, URSAPI api, int type, int code, int subCode, String message, Object error, Object tag, final OnDismissListener listener) {
        if (!Androids.isFragmentAlive(fragment)) {
            return;
        }
        Context context = fragment.getActivity();
        String text;
        if (type == URSException.IO_EXCEPTION) {
            text = context.getString(R.string.error_urs_network);
        } else if (!TextUtils.isEmpty(message)) {
            text = message;
        } else {
            text = context.getString(R.string.error_format_common, code);
        }
        new DialogBuilder(fragment.getActivity()).setMessage(text)
                .addPositiveButton(context.getString(R.string.close), null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (listener != null) {
                            listener.onDismiss();
                        }
                    }
                }).show();
    }
}
