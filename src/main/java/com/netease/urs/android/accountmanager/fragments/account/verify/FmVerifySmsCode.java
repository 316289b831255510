/*
 * Verification step that uses an SMS code. Building the view starts a 30-second countdown on the
 * code input. The input's action view asks for a new code, and the verify button posts the entered
 * code with the session token. Requests carry a token so onError can tell an acquire failure,
 * shown as a toast, from any other failure, which goes to the base handler. onSuccess picks its
 * action by result type: a verified code clears the input and finishes, an acquired code restarts
 * the countdown, and a further secure-verify response routes to the next step with the username
 * and callback. verifyMode 2 switches requests, strings and button text to the password-set
 * variant.
 */
package com.netease.urs.android.accountmanager.fragments.account.verify;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.http.AsyncCommsBuilder;
import com.netease.loginapi.http.AsyncHttpComms;
import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.fragments.account.helper.SmsCountdownHelper;
import com.netease.urs.android.accountmanager.library.AccountSession;
import com.netease.urs.android.accountmanager.library.RespAquireSecureVerify;
import com.netease.urs.android.accountmanager.library.RespAquireSmsCode;
import com.netease.urs.android.accountmanager.library.RespAquireSmsCode4PwdSet;
import com.netease.urs.android.accountmanager.library.RespVerifySmsCode;
import com.netease.urs.android.accountmanager.library.SmsCodeCallback;
import com.netease.urs.android.accountmanager.library.req.BaseJsonRequest;
import com.netease.urs.android.accountmanager.library.req.ReqAquireSmsCode;
import com.netease.urs.android.accountmanager.library.req.ReqAquireSmsCode4PwdSet;
import com.netease.urs.android.accountmanager.library.req.ReqVerifySmsCode;
import com.netease.urs.android.accountmanager.tools.AsyncCommsFactory;
import com.netease.urs.android.accountmanager.tools.http.HttpCallback;
import com.netease.urs.android.accountmanager.widgets.ProgressButton;
import com.netease.urs.android.accountmanager.widgets.XEditView;

import ray.toolkit.pocketx.tool.Androids;
import ray.toolkit.pocketx.tool.XTrace;

public class FmVerifySmsCode extends FmBaseSmsVerify implements View.OnClickListener, SmsCodeCallback, HttpCallback {

    private XEditView smsCodeInput;

    /**
     * These tokens go to AsyncCommsFactory.create and come back as the token in the callbacks;
     * only ACQUIRE_SMS_CODE_REQUEST is compared, in onError.
     */
    private static final int ACQUIRE_SMS_CODE_REQUEST = 1;
    private static final int VERIFY_SMS_CODE_REQUEST = 2;
    private ProgressButton verifyButton;
    private SmsCountdownHelper smsCountdown;
    /**
     * Read from the secure auth content in onCreate and shown in the "SMS sent" tip.
     */
    private String secureMobile;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.secureMobile = getSecureAuthContent();
    }

    /**
     * The request, action string and response class are picked by verifyMode: 2 gives the
     * password-set variants and any other value gives the plain ones. The post uses a 1000 ms
     * minimum interval, has the countdown helper as its progress indicator and sets a mock result.
     */
    private void requestSmsCode() {
        BaseJsonRequest request = null;
        int msgres = 0;
        Class resultClass = null;
        if (verifyMode == 2) {
            ReqAquireSmsCode4PwdSet req = new ReqAquireSmsCode4PwdSet(getUsername());
            request = req;
            msgres = R.string.action_aquire_pwdset_sms_code;
            resultClass = RespAquireSmsCode4PwdSet.class;
        } else {
            ReqAquireSmsCode req = new ReqAquireSmsCode(getUsername());
            request = req;
            msgres = R.string.action_aquire_sms_code;
            resultClass = RespAquireSmsCode.class;
        }
        ((AsyncHttpComms) ((AsyncCommsBuilder) AsyncCommsFactory.create(ACQUIRE_SMS_CODE_REQUEST, this)
                .setMinInterval(1000)
                .setProgress(smsCountdown)
                .setMockResult(new RespAquireSmsCode("")))
                .want(resultClass))
                .post(getString(msgres), request);

    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container,
                                    @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_verify_security_mobile, container, false);
        TextView tipTextView = (TextView) view.findViewById(R.id.tv_tip_sms_sent);
        tipTextView.setText(getString(R.string.tip_sms_sent, secureMobile));

        this.smsCodeInput = (XEditView) view.findViewById(R.id.et_sms_code);
        this.smsCodeInput.setup();
        this.smsCodeInput.setOnActionViewClickListener(this);

        // The countdown is bound to the code input and starts at 30 as soon as the view is built,
        // before any request from this fragment.
        this.smsCountdown = new SmsCountdownHelper(this.smsCodeInput);
        smsCountdown.start(30);

        this.verifyButton = (ProgressButton) view.findViewById(R.id.action_verify);
        this.verifyButton.setOnClickListener(this);

        TextView promptTextView = (TextView) view.findViewById(R.id.tv_prompt);
        View actionLink = view.findViewById(R.id.action_link);
        // In mode 2 the button reads "next", the prompt is shown and the action link is hidden;
        // every other mode does the reverse.
        if (verifyMode == 2) {
            this.verifyButton.setText(R.string.text_next);
            promptTextView.setVisibility(View.VISIBLE);
            actionLink.setVisibility(View.GONE);
        } else {
            promptTextView.setVisibility(View.GONE);
            actionLink.setVisibility(View.VISIBLE);
        }
        return view;
    }

    @Override
    public String getTitle() {
        return getString(R.string.title_verify_mobile);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // This id belongs to the code input's inner action view, which reports here because
            // this fragment is its action-view listener.
            case R.id.sc_inner_action_view_id:
                requestSmsCode();
                break;
            case R.id.action_verify:
                // The code is only submitted while the countdown reports it valid; otherwise the
                // click does nothing here. The request pairs the session token with the entered
                // text, and its action string depends on verifyMode.
                if (this.smsCountdown.isCodeValid()) {
                    ((AsyncHttpComms) ((AsyncCommsBuilder) AsyncCommsFactory.create(VERIFY_SMS_CODE_REQUEST, this)
                            .setMockResult(new RespVerifySmsCode()))
                            .setProgress(verifyButton.createProgress(-1))
                            .want(RespVerifySmsCode.class))
                            .post(getString(verifyMode == 2 ?
                                            R.string.action_verify_pwdset_sms_code : R.string.action_verify_sms_code),
                                    new ReqVerifySmsCode(AccountSession.getInstance().getToken(),
                                            this.smsCodeInput.getText().toString()));
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void onSuccess(Object result, AsyncCommsBuilder comms, int token, Object attach) {
        if (result instanceof RespAquireSecureVerify) {
            RespAquireSecureVerify resp = (RespAquireSecureVerify) result;
            Intent route = resp.createRouteIntent(this);
            route.putExtra("_IK_USERNAME", getUsername());
            // The cast assumes the route opens a BaseSecureVerifyFragment. The callback is passed
            // on so the chained step reports to the same receiver.
            BaseSecureVerifyFragment fragment = (BaseSecureVerifyFragment) startFragment(route);
            fragment.setCallback(getCallback());
        } else if (result instanceof RespVerifySmsCode) {
            XTrace.p(getTag(), "短信校验成功");
            // The input is cleared before the step finishes.
            this.smsCodeInput.clear();
            finishVerify();
        } else if (result instanceof RespAquireSmsCode || result instanceof RespAquireSmsCode4PwdSet) {
            Androids.shortToast(getActivity(), getString(R.string.msg_smscode_aquired));
            // The countdown is restarted at 30 and then resumed after each newly acquired code.
            smsCountdown.start(30);
            smsCountdown.resume();
        }
    }

    @Override
    public void onError(URSException e, AsyncCommsBuilder comms, int token, Object attach) {
        // Errors that arrive after the fragment has been detached are ignored.
        if (isAdded()) {
            if (token == ACQUIRE_SMS_CODE_REQUEST) {
                Androids.shortToast(getAppContext(), getString(R.string.error_aquire_sms_code));
            } else {
                super.onError(e, comms, token, attach);
            }
        }
    }
}
