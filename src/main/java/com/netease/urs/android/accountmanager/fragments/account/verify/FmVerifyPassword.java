/*
 * Verifies the current account's password. Without an account, an error page is shown instead of
 * the form. A click rejects an empty password on the spot, then posts ReqVerifyPwd and wants a
 * RespSuccess. Success runs the base handling and then verify(). Error 464, a wrong password,
 * shows a dialog. Every other error goes to the base class.
 */
package com.netease.urs.android.accountmanager.fragments.account.verify;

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
import com.netease.urs.android.accountmanager.constants.Const;
import com.netease.urs.android.accountmanager.library.RespSuccess;
import com.netease.urs.android.accountmanager.library.req.ReqVerifyPwd;
import com.netease.urs.android.accountmanager.tools.AppUtils;
import com.netease.urs.android.accountmanager.tools.Http;
import com.netease.urs.android.accountmanager.widgets.ErrorPage;
import com.netease.urs.android.accountmanager.widgets.ProgressButton;
import com.netease.urs.android.accountmanager.widgets.XEditView;

import ray.toolkit.pocketx.tool.Androids;
import ray.toolkit.pocketx.widgets.dialog.DialogBuilder;

/**
 * 密码校验
 */
public class FmVerifyPassword extends BaseSecureVerifyFragment implements View.OnClickListener {

    private XEditView passwordInput;

    private ProgressButton verifyButton;

    @Override
    public View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With no account, an ErrorPage is returned and passwordInput and verifyButton are never
        // set. The button that onClick listens to is never wired in that case.
        if (getAccount() == null) {
            return new ErrorPage(this, inflater, container).getView();
        }

        View view = inflater.inflate(R.layout.fm_verify_pwd, container, false);

        TextView vPrompt = view.findViewById(R.id.tv_prompt);
        // The prompt names the account being verified, using its display username.
        vPrompt.setText(getString(R.string.format_tip_verify_pwd, getAccount().getDisplayUsername()));

        passwordInput = view.findViewById(R.id.input_pwd);
        passwordInput.clear();

        verifyButton = view.findViewById(R.id.action_verify);
        verifyButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        String password = passwordInput.getText().toString();
        // An empty password shows an error on the field and no request is sent.
        if (TextUtils.isEmpty(password)) {
            passwordInput.showError(getString(R.string.error_empty_pwd), true);
            return;
        }

        //提交后台校验
        Http.builder(this).setProgress(verifyButton.setProgressToken(-1)).setMinInterval(Const.REQUEST_MIN_INTERVAL)
                .want(RespSuccess.class).post(getString(R.string.action_verify_pwd), new ReqVerifyPwd(getAccount(), password));
    }

    @Override
    protected void onLinkClicked(View v) {
        // The link opens the find-password flow for users who don't remember the password.
        AppUtils.openFindPassword(this);
    }

    /**
     * The server code for a wrong password. onError handles it here and also shows it in the
     * dialog title.
     */
    static final int ERROR_CODE_PWD_WRONG = 464;

    @Override
    public void onError(URSException e, AsyncCommsBuilder requestBuilder, int what, Object extra) {
        // A wrong password shows the dialog only while the fragment is alive, and is never passed
        // to super. Every other code is passed to super.
        if (e.getCode() == ERROR_CODE_PWD_WRONG) {
            if (Androids.isFragmentAlive(this)) {
                showPwdErrorDialog();
            }
        } else {
            super.onError(e, requestBuilder, what, extra);
        }
    }

    @Override
    public void onSuccess(Object result, AsyncCommsBuilder requestBuilder, int what, Object extra) {
        super.onSuccess(result, requestBuilder, what, extra);
        verify();
    }

    private void showPwdErrorDialog() {
        // The dialog title is the error text with the code in brackets, for example "...[464]".
        new DialogBuilder(getAppActivity()).setTitle(getString(R.string.error_pwd) + "[" + ERROR_CODE_PWD_WRONG + "]")
                .addPositiveButton(getString(R.string.confirm), null).show();
    }
}
