/*
 * Lets the user set a new password for the selected account. onCreate reads a session id from the
 * arguments and shows a forbidden error unless both a current account and that id exist.
 * onCreateContentView wires the complete button, and onViewCreated shows the current account's
 * SSN. A click validates the field and posts a set-password request through the async HTTP
 * builder, with this fragment as the callback. onSuccess shows a toast and closes the page, while
 * onError leaves handling to the base class.
 */
package com.netease.urs.android.accountmanager.fragments.account;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.am.expose.URSException;
import com.netease.am.http.AsyncCommsBuilder;
import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.base.HttpCallbackFragment;
import com.netease.urs.android.accountmanager.library.AccountManager;
import com.netease.urs.android.accountmanager.library.RespSetPassword;
import com.netease.urs.android.accountmanager.library.req.ReqSetPassword;
import com.netease.urs.android.accountmanager.tools.AppUtils;
import com.netease.urs.android.accountmanager.tools.Http;
import com.netease.urs.android.accountmanager.widgets.ProgressButton;
import com.netease.urs.android.accountmanager.widgets.XEditView;

import ray.toolkit.pocketx.tool.Androids;

public class FmResetPassword extends HttpCallbackFragment implements View.OnClickListener {

    private ProgressButton completeButton;
    private XEditView newPasswordEdit;

    /**
     * Read from the fragment arguments in onCreate; a missing or empty value only triggers the
     * forbidden error and does not stop the fragment being created.
     */
    private String sessionId;


    @Nullable
    @Override
    public View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View ret = inflater.inflate(R.layout.fm_reset_password, container, false);

        newPasswordEdit = (XEditView) ret.findViewById(R.id.et_new_password);
        completeButton = (ProgressButton) ret.findViewById(R.id.action_complete);
        completeButton.setOnClickListener(this);

        return ret;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.title_set_password);
    }

    @Override
    public void onClick(View v) {
        // Returning on a rejected password skips both the tracking call and the request, so
        // nothing reaches the server.
        if (!AppUtils.validatePassword(newPasswordEdit)) {
            return;
        }

        AppUtils.trackFragmentBehavior(this, "ResetPassword");

        // The builder shows progress on completeButton and reports back to onSuccess or onError
        // here. The request pairs the selected account with the raw field text. setMockResult
        // hands it an empty RespSetPassword as the mock result.
        Http.newAsyncBuilder(this)
                .setProgress(completeButton)
                .setMockResult(new RespSetPassword())
                .want(RespSetPassword.class)
                .post(getString(R.string.action_set_password),
                        new ReqSetPassword(AccountManager.getInstance().getSelectedAccount(), newPasswordEdit.getText().toString()));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sessionId = getArguments().getString("_IK_SESSION_ID");

        // Both conditions are required; an empty session id fails the check even when an account
        // is signed in.
        boolean ok = AccountManager.getCurrentAccount() != null
                && !TextUtils.isEmpty(sessionId);
        if (!ok) {
            showForbiddenError();
        }
    }

    @Override
    public void onError(URSException err, AsyncCommsBuilder builder, int op, Object context) {
        super.onError(err, builder, op, context);
    }

    @Override
    public void onSuccess(Object result, AsyncCommsBuilder builder, int op, Object context) {
        super.onSuccess(result, builder, op, context);

        // The toast uses the activity context, so it is shown before closePage removes this page.
        Androids.shortToast(getActivity(), getString(R.string.msg_password_set));

        closePage();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The username label is filled only when a current account exists; otherwise it keeps
        // whatever the layout gives it.
        if (AccountManager.getCurrentAccount() != null) {
            ((TextView) view.findViewById(R.id.tv_username)).setText(
                    getString(R.string.tip_format_username_4resetpwd, AccountManager.getCurrentAccount().getSSN()));
        }
    }
}
