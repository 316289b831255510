package com.netease.urs.android.accountmanager.tools;

import android.app.Activity;
import android.view.View;

import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.base.AppActivity;
import com.netease.urs.android.accountmanager.library.Account;
import com.netease.urs.android.accountmanager.library.OpMessage;

import ray.toolkit.pocketx.widgets.dialog.DialogBuilder;

/**
 * Dialogs that several pages show.
 */
public class Widgets {

    public static void showNetworkInvalidDialog(Activity activity) {
        showMessageDialog(activity, activity.getString(R.string.error_network_invalid));
    }

    public static void showMessageDialog(Activity activity, String message) {
        new DialogBuilder(activity).setMessage(message)
                .addPositiveButton(activity.getString(R.string.confirm), null)
                .show();
    }

    /**
     * An operations message from a tapped push notification: its title and description.
     */
    public static void showOpMessageDialog(Activity activity, OpMessage message) {
        new DialogBuilder(activity).setTitle(message.getTitle()).setMessage(message.getDescription())
                .addPositiveButton(activity.getString(R.string.confirm), null)
                .show();
    }

    /**
     * Asks before unbinding the account; onConfirm runs only on the confirm button.
     */
    public static void showUnbindDialog(AppActivity activity, Account account, final Runnable onConfirm) {
        new DialogBuilder(activity).setMessage(activity.getString(R.string.format_confirm_unbind, account.getDisplayUsername()))
                .addNegativeButton(activity.getString(R.string.cancel), null)
                .addPositiveButton(activity.getString(R.string.text_unbind), new DialogBuilder.OnClickListener() {
                    @Override
                    public boolean onClick(View v, DialogBuilder builder) {
                        onConfirm.run();
                        return false;
                    }
                })
                .show();
    }
}
