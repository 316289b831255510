/*
 * Starts a password reset: the user enters an email, and Next validates it and posts a request for
 * an SMS code. The response's result code picks which verify screen opens. The session id from the
 * response is kept in a field, on the selected account and in the saved state. When verification
 * returns RESULT_OK, the session id is passed on to FmResetPassword. The selected account is reset
 * when the fragment is destroyed.
 */
package com.netease.urs.android.accountmanager.fragments.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.am.http.AsyncCommsBuilder;
import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.base.HttpCallbackFragment;
import com.netease.urs.android.accountmanager.fragments.account.helper.MailInputHelper;
import com.netease.urs.android.accountmanager.fragments.account.verify.FmVerifyBySendSms;
import com.netease.urs.android.accountmanager.fragments.account.verify.FmVerifyBySmsCode;
import com.netease.urs.android.accountmanager.library.AccountManager;
import com.netease.urs.android.accountmanager.library.RespAquireSmsCode4PwdSet;
import com.netease.urs.android.accountmanager.library.RespSmsSendInfo4PwdSet;
import com.netease.urs.android.accountmanager.library.StringResponse;
import com.netease.urs.android.accountmanager.library.req.ReqAquireSmsCode4PwdSet;
import com.netease.urs.android.accountmanager.tools.Http;
import com.netease.urs.android.accountmanager.widgets.ProgressButton;
import com.netease.urs.android.accountmanager.widgets.XEditView;

import ray.toolkit.pocketx.tool.json.LiteJson;

public class FmForgetPassword extends HttpCallbackFragment implements View.OnClickListener {
    /**
     * Request code that ties the verify screen's result back to onFragmentResult.
     */
    public static final int REQUEST_VERIFY_SMS = 202;
    /**
     * 200 opens the SMS code entry screen, 607 opens the send-SMS screen, and any other code opens
     * nothing.
     */
    private static final int CODE_SUCCESS = 200;
    private static final int CODE_SMS_SEND_REQUIRED = 607;

    private XEditView emailInput;
    private MailInputHelper mailHelper;
    private ProgressButton nextButton;

    /**
     * Saved and restored so that onFragmentResult can still forward it after the fragment is
     * recreated.
     */
    private String sessionId;

    @Override
    public String getTitleText() {
        return getString(R.string.title_reset_password);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.action_next) {
            // The request is sent only when the helper accepts the entered address.
            if (mailHelper.validate(true)) {
                // A minimum interval of 0 allows immediate resubmission, progress shows on the
                // Next button, and the email is set as the tag so onSuccess gets it back.
                Http.newAsyncBuilder(this)
                        .setMinInterval(0)
                        .setMockResult(new RespAquireSmsCode4PwdSet("151****0000"))
                        .setProgress(nextButton)
                        .setTag(mailHelper.getEmail())
                        .want(StringResponse.class)
                        .post(getString(R.string.action_aquire_pwdset_sms_code), new ReqAquireSmsCode4PwdSet(AccountManager.createAccount(mailHelper.getEmail(),
                                null, null, 1)));
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The key may be absent when no session id existed at save time, so the field can stay
            // null.
            sessionId = savedInstanceState.getString("_FFP_SESSION_ID", null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AccountManager.getInstance().resetSelectedAccount();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // An empty id is not written, so a restore then leaves sessionId null.
        if (!TextUtils.isEmpty(sessionId)) {
            outState.putString("_FFP_SESSION_ID", sessionId);
        }
    }

    @Override
    public void onSuccess(Object result, AsyncCommsBuilder builder, int method, Object tag) {
        super.onSuccess(result, builder, method, tag);
        StringResponse response = (StringResponse) result;
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // tag is the email set in onClick.
        intent.putExtra("_IK_USERNAME", tag.toString());
        this.sessionId = response.getSessionId();
        intent.putExtra("_IK_SESSION_ID", sessionId);
        AccountManager.getInstance().getSelectedAccount().setSessionId(sessionId);
        // For example, a result code of 200 with a body leads to FmVerifyBySmsCode with the mobile
        // from the body; 607 leads to FmVerifyBySendSms with the SMS content.
        switch (response.getResultCode()) {
            case CODE_SUCCESS:
                // An empty body still opens the verify screen, just without
                // "_IK_SECURE_AUTH_CONTENT".
                if (!TextUtils.isEmpty(response.getResponseStr())) {
                    RespAquireSmsCode4PwdSet resp = LiteJson.fromJson(response.getResponseStr(), RespAquireSmsCode4PwdSet.class);
                    intent.putExtra("_IK_SECURE_AUTH_CONTENT", resp.getMobile());
                }
                // Both branches use verify mode 2.
                intent.putExtra("_IK_SMS_CODE_VERIFY_MODE", 2);
                intent.setClass(getActivity(), FmVerifyBySmsCode.class);
                startFragmentForResult(REQUEST_VERIFY_SMS, intent);
                break;
            case CODE_SMS_SEND_REQUIRED:
                if (!TextUtils.isEmpty(response.getResponseStr())) {
                    RespSmsSendInfo4PwdSet resp = LiteJson.fromJson(response.getResponseStr(), RespSmsSendInfo4PwdSet.class);
                    intent.putExtra("_IK_SECURE_AUTH_CONTENT", resp.getSmsContent());
                }
                intent.putExtra("_IK_SMS_CODE_VERIFY_MODE", 2);
                intent.setClass(getActivity(), FmVerifyBySendSms.class);
                startFragmentForResult(REQUEST_VERIFY_SMS, intent);
                break;
        }
        (new Object[1])[0] = result;
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Object result) {
        super.onFragmentResult(requestCode, resultCode, result);
        if (requestCode == REQUEST_VERIFY_SMS) {
            // Only RESULT_OK moves on to the reset screen; any other result leaves the user here.
            if (resultCode == Activity.RESULT_OK) {
                Intent intent = new Intent(getActivity(), FmResetPassword.class);
                // Uses the field rather than the intent, so the id still reaches FmResetPassword
                // after recreation.
                intent.putExtra("_IK_SESSION_ID", sessionId);
                startFragment(intent);
            }
        }
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fm_forget_password, container, false);
        emailInput = (XEditView) layout.findViewById(R.id.et_email);
        // The helper wraps the edit view and supplies both validation and the email text.
        mailHelper = new MailInputHelper(emailInput);
        nextButton = (ProgressButton) layout.findViewById(R.id.action_next);
        nextButton.setOnClickListener(this);
        return layout;
    }
}
