/*
 * Screen for a pushed login-confirmation request: shows the requesting product's icon and name
 * plus the matching local account, and lets the user confirm or reject. Both buttons post
 * ReqPushConfirmLogin to the same action, the reject form with setCancel(true). cancelOnDestroy
 * starts true, so leaving the screen any way other than the buttons or closeWithoutCancel sends a
 * reject from onDestroy. Newer pushes arriving by local broadcast may rebind the views or replace
 * pushConfirm, depending on confirmInProgress.
 */
package com.netease.urs.android.accountmanager.activity;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.am.expose.URSException;
import com.netease.am.http.AsyncCommsBuilder;
import com.netease.am.image.Image;
import com.netease.urs.android.accountmanager.Behaviors;
import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.ThemeActivity;
import com.netease.urs.android.accountmanager.constants.Const;
import com.netease.urs.android.accountmanager.library.Account;
import com.netease.urs.android.accountmanager.library.AccountManager;
import com.netease.urs.android.accountmanager.library.RespSuccess;
import com.netease.urs.android.accountmanager.library.push.PushLoginConfirm;
import com.netease.urs.android.accountmanager.library.req.ReqPushConfirmLogin;
import com.netease.urs.android.accountmanager.tools.AppUtils;
import com.netease.urs.android.accountmanager.tools.Http;
import com.netease.urs.android.accountmanager.tools.http.AsyncHttpCallback;
import com.netease.urs.android.accountmanager.tools.http.error.AppSvrAccountError;
import com.netease.urs.android.accountmanager.tools.http.error.ui.ErrorUserMessage;
import com.netease.urs.android.accountmanager.tools.http.error.ui.ErrorUserMessageFactory;
import com.netease.urs.android.accountmanager.widgets.MenuItem;
import com.netease.urs.android.accountmanager.widgets.ProgressButton;

import java.util.List;

import ray.toolkit.pocketx.ApplicationManager;
import ray.toolkit.pocketx.tool.Androids;
import ray.toolkit.pocketx.widgets.dialog.DialogBuilder;

public class LoginConfirmActivity extends ThemeActivity implements Const, Behaviors, View.OnClickListener {
    /**
     * Example, with sameness judged by isSameProduct: while a confirm for product A is in flight,
     * a push for B is ignored and a newer push for A replaces pushConfirm without rebinding. With
     * nothing in flight, a push for another product rebinds and replaces, and one for the same
     * product only replaces.
     */
    private BroadcastReceiver confirmReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(android.content.Context context, Intent intent) {
            PushLoginConfirm confirm = (PushLoginConfirm) intent.getSerializableExtra("_IK_ARG1");
            if (confirm != null) {
                if (!pushConfirm.isSameProduct(confirm) && !confirmInProgress) {
                    bindPushConfirm(confirm);
                }
                if (!confirmInProgress || pushConfirm.isSameProduct(confirm)) {
                    pushConfirm = confirm;
                }
            }
        }
    };
    /**
     * True from the confirm tap until the request finishes; while set it also fixes which product
     * the screen shows.
     */
    private boolean confirmInProgress;
    private ImageView productIcon;
    private TextView productNameView;
    private TextView usernameView;
    private ProgressButton confirmButton;
    /**
     * Whether onDestroy sends a reject; cleared by both buttons and by closeWithoutCancel.
     */
    private boolean cancelOnDestroy = true;
    /**
     * Set in onDestroy so network callbacks arriving later skip UI work on the finished activity.
     */
    private boolean destroyed;
    private PushLoginConfirm pushConfirm;
    private View cancelButton;

    private void confirmLogin() {
        AppUtils.trackBehavior(null, "LoginConfirm", "ConfrimLogin");
        confirmInProgress = true;
        // The request is built from the local account matching the push's username plus the push's
        // product and uuid.
        Account account = AccountManager.getInstance().findAccountBySsn(pushConfirm.getUserName());
        // Cancel is disabled while the confirm runs so the two requests cannot overlap; onError
        // enables it again.
        cancelButton.setEnabled(false);
        Http.newAsyncBuilder(new AsyncHttpCallback() {
            @Override
            public void onError(URSException e, AsyncCommsBuilder builder, int taskId,
                                Object extraData) {
                if (!destroyed) {
                    ErrorUserMessage ui = ErrorUserMessageFactory.createMessage(getContext(), e);
                    if (e instanceof AppSvrAccountError) {
                        int code = e.getCode();
                        // For these two account error codes a toast is shown and the screen closes
                        // without sending a reject; other account errors show a dialog that closes
                        // the screen on dismiss, and non-account errors show a dialog and leave
                        // the screen open for another try.
                        if (code == 0x1c9 || code == 0x1dd) {
                            Androids.shortToast(getApplicationContext(),
                                    "暂不支持手机帐号使用登录保护功能");
                            closeWithoutCancel();
                        } else {
                            showErrorDialogAndExit(ui);
                        }
                    } else {
                        showErrorDialog(ui);
                    }
                    confirmInProgress = false;
                    cancelButton.setEnabled(true);
                }
            }

            @Override
            public void onSuccess(Object resp, AsyncCommsBuilder builder, int taskId,
                                  Object extraData) {
                // Uses the application context so the toast still shows after finish.
                Androids.shortToast(ApplicationManager.getApplicationContext(), getString(R.string
                        .msg_login_confirmed));
                confirmInProgress = false;
                if (!destroyed) {
                    finish();
                }
            }
        }).setProgress(confirmButton)
                .notInterruptCallback()
                .setMinInterval(Const.REQUEST_MIN_INTERVAL).want(RespSuccess.class)
                .post(getString(R.string.action_push_confirm_login),
                        new ReqPushConfirmLogin(account, pushConfirm.getProduct(), pushConfirm
                                .getUuid()));
    }

    private void cancelLogin() {
        try {
            AppUtils.trackBehavior(null, "LoginConfirm", "CancelLogin");
            Account account = AccountManager.getInstance().findAccountBySsn(pushConfirm
                    .getUserName());
            // Fire-and-forget: no callback, no minimum interval, and any exception is swallowed so
            // a failure cannot break onClick or onDestroy.
            Http.newAsyncBuilder(null)
                    .notInterruptCallback()
                    .setMinInterval(0).want(RespSuccess.class)
                    .post(getString(R.string.action_push_confirm_login), new
                            ReqPushConfirmLogin(account, pushConfirm.getProduct(), pushConfirm
                            .getUuid())
                            .setCancel(true));
        } catch (Exception ignored) {

        }
    }

    private void closeWithoutCancel() {
        // Finishes without the reject that onDestroy would otherwise send.
        cancelOnDestroy = false;
        finish();
    }

    @Override
    public void addMenuItems(List<MenuItem> menuItemList) {

    }

    @Override
    public void onClick(View view) {
        // Cleared first for both buttons: cancel sends its own reject, and once confirm is tapped,
        // leaving the screen no longer rejects.
        cancelOnDestroy = false;
        switch (view.getId()) {
            case R.id.action_cancel:
                cancelLogin();
                finish();
                break;
            case R.id.action_confirm:
                confirmLogin();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        destroyed = false;
        pushConfirm = (PushLoginConfirm) getIntent().getSerializableExtra("_IK_ARG1");
        // With no local accounts or no push payload the screen finishes before registering the
        // receiver or inflating views; cancelOnDestroy is still true, so onDestroy still attempts
        // the reject, and any exception from it is swallowed.
        if (AccountManager.getInstance().getAccountCount() == 0 || pushConfirm == null) {
            Androids.shortToast(getApplication(), getString(R.string.error_forbidden));
            finish();
            return;
        }

        // Later pushes arrive through the local broadcast manager, carried in the same extra key
        // as the launching intent.
        IntentFilter intentFilter = new IntentFilter("com.netease.urs.android.accountmanager_LOGIN_CONFIRM");
        LocalBroadcastManager.getInstance(this).registerReceiver(confirmReceiver, intentFilter);
        setContentView(R.layout.activity_login_confirm);
        productIcon = (ImageView) findViewById(R.id.ic_product);
        productNameView = (TextView) findViewById(R.id.tv_product_name);
        usernameView = (TextView) findViewById(R.id.tv_username);
        confirmButton = (ProgressButton) findViewById(R.id.action_confirm);
        confirmButton.setOnClickListener(this);
        cancelButton = findViewById(R.id.action_cancel);
        cancelButton.setOnClickListener(this);

        // First binding; later ones come from confirmReceiver.
        bindPushConfirm(pushConfirm);
    }

    @Override
    public String getTitleText() {
        return getString(R.string.title_login_confirm);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set before the cleanup so callbacks arriving from here on skip UI work.
        destroyed = true;
        try {
            NotificationManager nm = (NotificationManager) getSystemService(Context
                    .NOTIFICATION_SERVICE);
            // Dismisses the notification with id 200 and unregisters the receiver; errors from
            // either are ignored.
            nm.cancel(200);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(confirmReceiver);
        } catch (Exception ignored) {
        }
        // Sends the reject only when neither a button nor closeWithoutCancel ran.
        if (cancelOnDestroy) {
            cancelLogin();
        }
    }

    private void showErrorDialog(ErrorUserMessage uiMsg) {
        new DialogBuilder(this).setTitle(uiMsg.getTitle())
                .setMessage(uiMsg.getContent())
                .addPositiveButton(getString(R.string.confirm), null)
                .show();
    }

    private void bindPushConfirm(PushLoginConfirm confirm) {
        // The icon is loaded only for a non-empty image URL; otherwise the view is left untouched.
        if (!TextUtils.isEmpty(confirm.getImgUrl())) {
            Image.name(confirm.getImgUrl())
                    .create(confirm.getImgUrl())
                    .into(productIcon);
        }

        productNameView.setText(confirm.getProductName());
        Account userAccount = AccountManager.getInstance().findAccountBySsn
                (confirm.getUserName());
        // The username line shows only when the push's username matches a local account.
        if (userAccount != null) {
            usernameView.setVisibility(View.VISIBLE);
            usernameView.setText(getString(R.string.format_lp_aquire_user, userAccount
                    .getDisplayUsername()));
        } else {
            usernameView.setVisibility(View.GONE);
        }
    }

    /**
     * Any dismissal of this dialog closes the screen without sending a reject.
     */
    private void showErrorDialogAndExit(ErrorUserMessage uiMsg) {
        new DialogBuilder(this).setTitle(uiMsg.getTitle())
                .setMessage(uiMsg.getContent())
                .addPositiveButton(getString(R.string.confirm), null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        closeWithoutCancel();
                    }
                })
                .show();
    }
}
