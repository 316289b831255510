/*
 * Lets the user set or change the password of a target account. The target comes from the
 * "_IK_ACCOUNT" argument, or falls back to the current account. createView records whether a
 * password already existed, using a strength of -1 to mean none. A validated click sends
 * ReqModifyPwd with the submit button as progress. onSuccess uses the recorded flag to choose the
 * toast and whether to post PageTool.Event(1), then starts a safety check and closes the page.
 */
package com.netease.urs.android.accountmanager.fragments.tool;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.am.http.AsyncCommsBuilder;
import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.base.HttpCallbackFragment;
import com.netease.urs.android.accountmanager.constants.Const;
import com.netease.urs.android.accountmanager.fragments.PageTool;
import com.netease.urs.android.accountmanager.library.Account;
import com.netease.urs.android.accountmanager.library.AccountManager;
import com.netease.urs.android.accountmanager.library.req.ReqModifyPwd;
import com.netease.urs.android.accountmanager.tools.AppUtils;
import com.netease.urs.android.accountmanager.tools.Http;
import com.netease.urs.android.accountmanager.widgets.ProgressButton;
import com.netease.urs.android.accountmanager.widgets.XEditView;

import ray.toolkit.pocketx.tool.Androids;

/**
 * 修改或设置密码
 */
public class FmPwdModify extends HttpCallbackFragment implements View.OnClickListener {

    private XEditView pwdInput;
    private ProgressButton submitButton;
    /**
     * Captured once in createView, before any request, so onSuccess reports on the state before
     * the change.
     */
    private boolean wasPasswordSet;

    /**
     * The account from the "_IK_ACCOUNT" argument; when it is absent, the current account.
     */
    private Account getTargetAccount() {
        Account account = (Account) getArgumentsSafe().getSerializable("_IK_ACCOUNT");
        return account == null ? AccountManager.getCurrentAccount() : account;
    }

    private void submitPassword(String newPassword) {
        AppUtils.trackFragmentBehavior(this, "ModifyPassword");

        // The submit button serves as the progress indicator; the result comes back to this
        // fragment's onSuccess.
        Http.newAsyncBuilder(this)
                .setMinInterval(Const.REQUEST_MIN_INTERVAL)
                .setProgress(submitButton)
                .build()
                .request(new ReqModifyPwd(getTargetAccount(), newPassword));
    }

    @Override
    public View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fm_modify_pwd, container, false);
        // The label shows the selected account's name, which can differ from getTargetAccount when
        // an account argument is passed.
        Account account = AccountManager.getInstance().getSelectedAccount();
        ((TextView) layout.findViewById(R.id.tv_account)).
                setText(getString(R.string.format_tip_modify_pwd, account.getDisplayUsername()));

        // 密码强度为 -1 表示尚未设置密码
        wasPasswordSet = getTargetAccount().getPwdStrength() != -1;
        pwdInput = (XEditView) layout.findViewById(R.id.input_pwd);
        submitButton = (ProgressButton) layout.findViewById(R.id.action);
        submitButton.setOnClickListener(this);

        return layout;
    }

    @Override
    public String getTitleText() {
        // The title is decided from the current account, not from the argument account: strength
        // -1 shows the set-password title.
        return getString(AccountManager.getCurrentAccount().getPwdStrength() == -1 ? R.string.title_set_pwd : R.string.title_modify_pwd);
    }

    @Override
    public void onClick(View v) {
        String newPwd = pwdInput.getText().toString();

        // validatePassword checks the input widget itself; the request is sent only when it
        // passes.
        if (AppUtils.validatePassword(pwdInput)) {
            submitPassword(newPwd);
        }
    }

    @Override
    public void onSuccess(Object obj, AsyncCommsBuilder http, int status, Object passalong) {
        super.onSuccess(obj, http, status, passalong);

        // PageTool.Event(1) is posted only when the account had no password before this request.
        if (!wasPasswordSet) {
            AppUtils.postEvent(new PageTool.Event(1));
        }

        Context ctx = getAppContext();
        Androids.shortToast(ctx,
                ctx.getString(wasPasswordSet ? R.string.msg_password_modified : R.string.msg_password_set));
        // After either outcome the safety check runs with null, and then the page closes.
        AppUtils.startSafetyCheck(null);
        closePage();
    }

}
