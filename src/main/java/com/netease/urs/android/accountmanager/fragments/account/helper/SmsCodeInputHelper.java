/*
 * Wraps an SMS verification-code field and acts as a Progress callback while a code is requested.
 * onProgress swaps the action view for a spinner, and onDone swaps them back, starting the
 * standard countdown when the send succeeded. Other methods set, clear or validate the code text.
 */
package com.netease.urs.android.accountmanager.fragments.account.helper;

import android.view.View;

import com.netease.am.expose.Progress;
import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.constants.AppSetting;
import com.netease.urs.android.accountmanager.tools.AppUtils;
import com.netease.urs.android.accountmanager.widgets.XEditView;
import com.rey.material.widget.ProgressView;

import ray.toolkit.pocketx.tool.Androids;

public class SmsCodeInputHelper implements Progress {
    private View actionView;
    private XEditView codeEdit;
    private ProgressView progressView;

    public SmsCodeInputHelper(XEditView c) {
        this(c, false);
    }

    public SmsCodeInputHelper(XEditView c, boolean clear) {
        codeEdit = c;
        actionView = codeEdit.getActionView();
        // May be null if the layout has no spinner; the show and hide methods then leave both
        // views untouched.
        progressView = (ProgressView) c.findViewById(R.id.sc_progress);
        if (clear)
            clearCode();
    }

    public void clearAndStartCountDown(int seconds) {
        // Clears any old code before the countdown starts.
        codeEdit.setText(null);
        codeEdit.startCountdown(seconds);
    }

    public XEditView getCodeEdit() {
        return codeEdit;
    }

    public void clearCode() {
        codeEdit.setText(null);
        codeEdit.hideKeyboard();
    }

    public void setCode(CharSequence data) {
        codeEdit.setText(data);
    }

    public void showProgress() {
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
            actionView.setVisibility(View.INVISIBLE);
        }
    }

    public void hideProgress(boolean sent) {
        if (progressView != null) {
            progressView.setVisibility(View.INVISIBLE);
            actionView.setVisibility(View.VISIBLE);
        }
        // Only a successful send starts the countdown, with AppSetting.SMS_COUNTDOWN seconds.
        if (sent) {
            codeEdit.startCountdown(AppSetting.SMS_COUNTDOWN);
        }
    }

    public String getCode() {
        return codeEdit.getText().toString();
    }

    public void startCountDown(int seconds) {
        codeEdit.startCountdown(seconds);
    }

    public void focusInput() {
        codeEdit.getInputView().requestFocus();
    }

    public void requestCodeFocus() {
        // Does not move focus; it only resets the action text.
        codeEdit.resetActionText();
    }

    public boolean validateCode() {
        // Anything that fails isSixDigits shakes the field, shows the error text and returns
        // false.
        if (!AppUtils.isSixDigits(codeEdit.getText().toString())) {
            Androids.playShakeAnimation(codeEdit, 50);
            codeEdit.setError(codeEdit.getResources().getString(R.string.error_sms_code));
            return false;
        }
        return true;
    }

    @Override
    public void onDone(boolean success) {
        // The success flag decides whether the countdown starts.
        hideProgress(success);
    }

    @Override
    public void onProgress() {
        showProgress();
    }
}
