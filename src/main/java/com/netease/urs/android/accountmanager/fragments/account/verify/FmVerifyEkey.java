/*
 * Verifies the account with a six-digit code typed by the user. The keyboard opens once the view
 * is created. A click checks the code locally and then posts a ReqVerifyEkey request that reports
 * progress on the verify button. Any success response hides the keyboard and calls verify().
 * Errors use the inherited handling.
 */
package com.netease.urs.android.accountmanager.fragments.account.verify;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.am.http.AsyncCommsBuilder;
import com.netease.am.http.AsyncHttpComms;
import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.library.RespVerifyEkey;
import com.netease.urs.android.accountmanager.library.req.ReqVerifyEkey;
import com.netease.urs.android.accountmanager.tools.Http;
import com.netease.urs.android.accountmanager.widgets.ProgressButton;
import com.netease.urs.android.accountmanager.widgets.XEditView;

import ray.toolkit.pocketx.tool.Androids;
import ray.toolkit.pocketx.tool.Toolkits;

/**
 * 将军令校验
 */
public class FmVerifyEkey extends BaseSecureVerifyFragment implements AsyncHttpComms.AsyncCommsCallback, View.OnClickListener {

    /**
     * Set in onCreateContentView. onViewCreated and onClick both read it.
     */
    private XEditView ekeyInput;

    private ProgressButton verifyButton;

    @Override
    public View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_verify_ekey, container, false);

        verifyButton = view.findViewById(R.id.action_verify);
        verifyButton.setOnClickListener(this);

        ekeyInput = view.findViewById(R.id.et_ekey_code);
        ekeyInput.clear();

        return view;
    }

    @Override
    public void onClick(View v) {
        String code = ekeyInput.getText().toString();

        // Rejects input unless it is exactly 6 characters and Toolkits.asInt, with -1 as the
        // fallback, gives 0 or more. "-12345" has length 6 but parses to a negative number, so it
        // is rejected too.
        if (code.length() != 6 || Toolkits.asInt(code, -1) < 0) {
            ekeyInput.setError(getString(R.string.error_ekey_code));
            // Shakes the field for 50 to draw the eye to the error, and returns without sending
            // anything.
            Androids.playShakeAnimation(ekeyInput, 50);
            return;
        }

        // Hides the keyboard before posting, so it does not cover the progress shown on the verify
        // button.
        ekeyInput.hideKeyboard2();

        Http.builder(this).setProgress(verifyButton.setProgressToken(-1))
                .setMockResult(new RespVerifyEkey()).want(RespVerifyEkey.class)
                .post(getString(R.string.action_verify_ekey), new ReqVerifyEkey(getAccount(), code));
    }

    @Override
    public void onSuccess(Object result, AsyncCommsBuilder requestBuilder, int what, Object extra) {
        // Does not call super.onSuccess. It hides the keyboard through the inner input view and
        // goes straight on to verify().
        Androids.hideKeyBoard(ekeyInput.getInputView());
        verify();
    }

    @Override
    public String getDisplayName(Context ctx) {
        return "将军令校验";
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateContentView has set ekeyInput, so the keyboard can open on the field
        // as the page appears.
        Androids.showKeyBoard(ekeyInput);
    }
}
