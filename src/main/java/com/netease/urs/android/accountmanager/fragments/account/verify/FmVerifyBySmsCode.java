/*
 * Verifies the user with an SMS code typed into an input field, and can request a new code. There
 * are two request paths. In mode 2, the password-set flow, codes are fetched with
 * ReqAquireSmsCode4PwdSet and checked with ReqVerifySmsCode4PwdRetake. In every other mode they go
 * through ReqAskSmsCode and ReqVerifySmsCode. onCreate works out the masked mobile number and the
 * KEY_IS_SMS_SEND flag before the view is built. Requests carry a what code, and onError uses it
 * to show fetch errors as a toast. onSuccess picks its step from the response type: a further
 * safe-verify page, a finished verify, or a restarted countdown.
 */
package com.netease.urs.android.accountmanager.fragments.account.verify;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.am.expose.URSException;
import com.netease.am.http.AsyncCommsBuilder;
import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.constants.AppSetting;
import com.netease.urs.android.accountmanager.constants.Const;
import com.netease.urs.android.accountmanager.fragments.account.helper.SmsCodeInputHelper;
import com.netease.urs.android.accountmanager.library.Account;
import com.netease.urs.android.accountmanager.library.Code6xxHandler;
import com.netease.urs.android.accountmanager.library.RespAquireSmsCode;
import com.netease.urs.android.accountmanager.library.RespAquireSmsCode4PwdSet;
import com.netease.urs.android.accountmanager.library.RespSafeVerify;
import com.netease.urs.android.accountmanager.library.RespVerifySmsCode;
import com.netease.urs.android.accountmanager.library.req.ReqAquireSmsCode4PwdSet;
import com.netease.urs.android.accountmanager.library.req.ReqAskSmsCode;
import com.netease.urs.android.accountmanager.library.req.ReqVerifySmsCode;
import com.netease.urs.android.accountmanager.library.req.ReqVerifySmsCode4PwdRetake;
import com.netease.urs.android.accountmanager.tools.Http;
import com.netease.urs.android.accountmanager.tools.http.AsyncHttpCallback;
import com.netease.urs.android.accountmanager.tools.http.error.ui.ErrorUserMessageFactory;
import com.netease.urs.android.accountmanager.widgets.ProgressButton;
import com.netease.urs.android.accountmanager.widgets.XEditView;

import ray.toolkit.pocketx.tool.Androids;

/**
 * 短信验证：通过收短信密码验证
 */
public class FmVerifyBySmsCode extends FmBaseSmsVerify implements View.OnClickListener, AsyncHttpCallback, Code6xxHandler {

    /**
     * The code input. Its built-in action view is the "get code" button, and its clicks come to
     * onClick through setOnActionViewClickListener.
     */
    private XEditView smsCodeInput;
    private ProgressButton verifyButton;

    /**
     * Wraps smsCodeInput. It handles code validation, the resend countdown, input focus, and the
     * progress of fetch requests.
     */
    private SmsCodeInputHelper smsHelper;

    /**
     * The number shown in the "sms sent" tip. onCreate sets it before the view is built, and it is
     * never null.
     */
    private String mobile;

    private boolean sendSmsOnStart;

    /**
     * Boolean argument, defaulting to true. When true, the view starts the resend countdown at
     * once, treating a code as already sent before this page opened.
     */
    public static final String KEY_IS_SMS_SEND = "_FVBSC_IK_IS_SMS_SEND";

    @Override
    public View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_verify_security_mobile, container, false);

        TextView vInfo = view.findViewById(R.id.tv_tip_sms_sent);
        // mobile is already set, because onCreate runs before the content view is created.
        vInfo.setText(getString(R.string.tip_sms_sent, mobile));

        smsCodeInput = view.findViewById(R.id.et_sms_code);
        // Cleared on every view creation, so a code typed before the view was recreated does not
        // stay in the field.
        smsCodeInput.clear();
        smsCodeInput.setOnActionViewClickListener(this);
        smsHelper = new SmsCodeInputHelper(smsCodeInput);

        if (sendSmsOnStart) {
            smsHelper.startCountDown(AppSetting.SMS_COUNTDOWN);
        }

        verifyButton = view.findViewById(R.id.action_verify);
        verifyButton.setOnClickListener(this);

        TextView vPrompt = view.findViewById(R.id.tv_prompt);
        View vLink = view.findViewById(R.id.action_link);

        //设置密码流程
        if (smsVerifyMode == 2) {
            verifyButton.setText(R.string.text_next);
            vPrompt.setVisibility(View.VISIBLE);
        } else {
            vPrompt.setVisibility(View.GONE);
        }

        Account account = getAccount();

        //非设置密码流程且账号不是手机号账号时才显示链接
        boolean visibleVerify = (smsVerifyMode != 2)
                & (account != null && !getAccount().isMobileAccount());

        // Because & is used, both operands are always evaluated. The right one checks account for
        // null before it calls getAccount() again.
        vLink.setVisibility(visibleVerify ? View.VISIBLE : View.GONE);

        return view;
    }

    @Override
    public String getTitleText() {
        String text = getString(R.string.title_mb_verify);

        return text;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Two ids reach this handler: the verify button, and the input's inner action view, which
        // requests a code.
        if (id == R.id.action_verify) {
            //执行验证或不执行
            if (smsHelper.validateCode()) {
                String smsCode = smsHelper.getCode();

                if (smsVerifyMode != 2) {
                    verifySmsCode(smsCode);
                } else {
                    verifyPwdSetSmsCode(smsCode);
                }
            }
        } else if (id == R.id.sc_inner_action_view_id) {
            // Mode 2 fetches a password-set code. Every other mode asks for a normal verify code.
            if (smsVerifyMode != 2) {
                requestSmsCode();
            } else {
                requestPwdSetSmsCode();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Account account = getAccount();
        if (account != null) {
            // A mobile account shows its own display number. Any other account shows the secure
            // auth content. With no account the value is an empty string, so the tip never formats
            // a null.
            mobile = account.isMobileAccount() ? account.getDisplayMobile() : getSecureAuthContent();
        } else {
            mobile = "";
        }

        // Defaults to true when the argument is absent, so the countdown starts unless a caller
        // sets the flag to false.
        sendSmsOnStart = getArguments().getBoolean(KEY_IS_SMS_SEND, true);
    }

    @Override
    public void onError(URSException e, AsyncCommsBuilder requestBuilder, int what, Object extra) {
        // Drops the error once the fragment is detached, so nothing below touches a missing
        // context.
        if (!isAdded()) {
            return;
        }

        // Failures to fetch a code are only shown as a toast, so the page stays usable for a
        // retry. Errors from every other request go to the base handler.
        if (what == REQ_ACQUIRE_SMS) {
            Androids.shortToast(getAppContext(), ErrorUserMessageFactory.createMessage(getAppContext(), e).getDisplayMessage(), e);
        } else {
            super.onError(e, requestBuilder, what, extra);
        }
    }

    @Override
    public void onSuccess(Object result, AsyncCommsBuilder requestBuilder, int what, Object extra) {
        // A RespSafeVerify means another verification step is needed. Its target fragment is
        // started with the username, and it inherits this page's follow request so the chain can
        // continue.
        if (result instanceof RespSafeVerify) {
            RespSafeVerify respSafeVerify = (RespSafeVerify) result;

            Intent intent = respSafeVerify.getTargetIntent(this);
            intent.putExtra("_IK_USERNAME", getUsername());
            ((BaseSecureVerifyFragment) startFragment(intent)).setFollowRequest(getFollowRequest());
        } else if (result instanceof RespVerifySmsCode) {
            getTag();
            // The keyboard is hidden before verify() moves the flow on.
            smsCodeInput.hideKeyboard2();

            verify();
        } else if (result instanceof RespAquireSmsCode || result instanceof RespAquireSmsCode4PwdSet) {
            // Either kind of fetch response restarts the resend countdown and moves focus to the
            // input.
            Androids.shortToast(getActivity(), getString(R.string.msg_smscode_aquired));
            smsHelper.startCountDown(AppSetting.SMS_COUNTDOWN);
            smsHelper.focusInput();
        }
    }

    /**
     * The what code for both fetch paths. onError checks it to pick the toast-only handling.
     */
    private static final int REQ_ACQUIRE_SMS = 1;

    /**
     * The what code for both verify paths. onError does not check for it, so these errors reach
     * super.onError.
     */
    private static final int REQ_VERIFY_SMS = 2;

    /**
     * 获取短信验证码
     */
    private void requestSmsCode() {
        // Uses the shared fetch builder, so the request carries REQ_ACQUIRE_SMS and smsHelper
        // reports its progress.
        createSmsRequestBuilder().build()
                .request(new ReqAskSmsCode(getAccount()));
    }

    /**
     * 获取设置密码的短信验证码
     */
    private void requestPwdSetSmsCode() {
        // Mode-2 fetch. It asks for a RespAquireSmsCode4PwdSet, which onSuccess handles along with
        // RespAquireSmsCode.
        createSmsRequestBuilder()
                .want(RespAquireSmsCode4PwdSet.class)
                .post(getString(R.string.action_aquire_pwdset_sms_code), new ReqAquireSmsCode4PwdSet(getUsername()));
    }

    private AsyncCommsBuilder createSmsRequestBuilder() {
        // Shared by both fetch methods. It keeps the what code, the minimum interval and the
        // progress reporting the same for both paths.
        return Http.builder(REQ_ACQUIRE_SMS, this)
                .setMinInterval(Const.REQUEST_MIN_INTERVAL)
                .setProgress(smsHelper);
    }

    /**
     * 校验短信验证码
     *
     * @param smsCode 短信验证码
     */
    private void verifySmsCode(String smsCode) {
        // The verify button's progress token reports this request. A RespVerifySmsCode response
        // leads onSuccess to call verify().
        Http.builder(REQ_VERIFY_SMS, this)
                .setMockResult(new RespVerifySmsCode())
                .setProgress(verifyButton.setProgressToken(-1))
                .build().request(new ReqVerifySmsCode(getAccount(), smsCode));
    }

    /**
     * 校验密码重置的短信验证码
     */
    private void verifyPwdSetSmsCode(String smsCode) {
        // Password-set verify. It sends only the code, without the account, and asks for the same
        // RespVerifySmsCode type as the normal path.
        Http.builder(REQ_VERIFY_SMS, this)
                .setMockResult(new RespVerifySmsCode())
                .setProgress(verifyButton.setProgressToken(-1))
                .want(RespVerifySmsCode.class)
                .post(getString(R.string.action_verify_pwdset_sms_code), new ReqVerifySmsCode4PwdRetake(smsCode));
    }
}
