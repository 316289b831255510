/*
 * Shared base for the add-account steps. A subclass calls addAccount with the credentials. That
 * call registers a local account, marks the parent FmAddAccount as in progress, and posts a
 * user-info request whose callbacks come back to this page. On success the returned Account gets
 * the stored token, is marked active and is upserted. A positive row count then fires
 * ACCOUNT_ADDED, sets the parent state to 2 and closes the parent. The token sits in a field and
 * in the saved instance state, so a recreated page can still attach it to the reply.
 */
package com.netease.urs.android.accountmanager.fragments.account;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.netease.am.expose.URSException;
import com.netease.am.http.AsyncCommsBuilder;
import com.netease.urs.android.accountmanager.App;
import com.netease.urs.android.accountmanager.AppFragmentPage;
import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.Tracker;
import com.netease.urs.android.accountmanager.base.AppFragment;
import com.netease.urs.android.accountmanager.library.Account;
import com.netease.urs.android.accountmanager.library.AccountManager;
import com.netease.urs.android.accountmanager.library.event.AppEvent;
import com.netease.urs.android.accountmanager.library.event.CommonEvent;
import com.netease.urs.android.accountmanager.library.req.ReqGetUserInfo;
import com.netease.urs.android.accountmanager.tools.Http;
import com.netease.urs.android.accountmanager.tools.http.AsyncHttpCallback;
import com.netease.urs.android.accountmanager.tools.http.error.ui.HttpErrorDialogCreatorFactory;
import com.netease.urs.android.accountmanager.widgets.ProgressButton;

import ray.toolkit.pocketx.tool.Androids;
import ray.toolkit.pocketx.widgets.dialog.DialogBuilder;

public class BaseAddAccountPage extends AppFragmentPage implements View.OnClickListener, AsyncHttpCallback {

    protected static final int STEP_INPUT = 10;
    protected static final int STEP_VERIFY = 11;
    protected static final int STEP_DONE = 12;

    static final String TOKEN_KEY = "IK_TOKEN";

    protected ProgressButton progressButton;

    private String token;

    /**
     * A type of 1 selects the email info action, and any other value selects the mobile one.
     * progressButton must already be set by the subclass, because its progress token drives the
     * request's progress display. The request reads the selected account only after createAccount
     * has run.
     */
    protected void addAccount(int type, String username, String token, int from) {
        FmAddAccount parent = (FmAddAccount) getParentAppFragment();
        // State 1 marks the add as started; onSuccess moves it to 2 only when the account is
        // stored.
        parent.setAccountAddState(1);

        this.token = token;

        AccountManager.createAccount(username, token, null, type);

        Http.newAsyncBuilder(this).setFrom(from).setProgress(progressButton.setProgressToken(0)).want(Account.class)
                .post(getString(type == 1 ? R.string.action_email_account_info0 : R.string.action_mobile_account_info0),
                        new ReqGetUserInfo(AccountManager.getInstance().getSelectedAccount(), true));
    }

    @Override
    protected boolean isStandalone() {
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        token = savedInstanceState == null ? null : savedInstanceState.getString(TOKEN_KEY);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onError(URSException e, AsyncCommsBuilder builder, int requestId, Object requestInput) {
        HttpErrorDialogCreatorFactory.show((AppFragment) getParentFragment(), e);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(TOKEN_KEY, token);
    }

    @Override
    public void onSuccess(Object data, AsyncCommsBuilder builder, int requestId, Object requestInput) {
        // A reply that arrives after the page has left its host is dropped with a toast, and the
        // parent is not touched.
        if (!isAdded()) {
            Androids.shortToast(getAppContext(), "程序出错，请稍后重试");
            return;
        }

        // Any payload that is not an Account is ignored, and the parent keeps state 1.
        if (data instanceof Account) {
            Account account = (Account) data;
            account.setToken(token);
            account.updateRealToken();

            //获取用户信息成功，说明帐号已激活
            account.setActived(1);

            // A result of zero or less means nothing was written. The failure is only logged, with
            // Email for type 1 and Mobile otherwise, and the parent stays open.
            if (AccountManager.getInstance().upsertAccount(account) > 0) {
                App.getDefaultEventBus().post(new CommonEvent(AppEvent.ACCOUNT_ADDED, account));
                ((FmAddAccount) getParentAppFragment()).setAccountAddState(2);
                getParentAppFragment().finish();
            } else {
                Tracker.logError(getClass(), "Add %s Account Failed@DB", account.getAccountType() == 1 ? "Email" : "Mobile");
            }
        }
    }

    public void showAccountLimitDialog() {
        new DialogBuilder(getActivity()).setMessage(getString(R.string.error_account_to_limit)).addPositiveButton(getString(R.string.close), null).show();
    }

    @Override
    public void onClick(View v) {

    }
}
