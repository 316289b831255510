/*
 * Verification step where the user sends an SMS. The user either opens the SMS app filled in with
 * smsNumber and smsBody, or moves to FmVerifySmsSendInfo to send from another phone. Opening the
 * SMS app records a timestamp and sets waitingForSmsReturn. In any mode but 3, if the fragment
 * resumes more than one second later, a loading dialog appears and after two more seconds the
 * server is asked whether the SMS arrived. Success finishes verification, and an error offers a
 * retry dialog. The loading dialog is dismissed in hideProgress, onFinished and onError.
 */
package com.netease.urs.android.accountmanager.fragments.account.verify;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.http.AsyncCommsBuilder;
import com.netease.loginapi.http.AsyncHttpComms;
import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.library.AccountSession;
import com.netease.urs.android.accountmanager.library.RespSmsSendCheck;
import com.netease.urs.android.accountmanager.library.req.BaseJsonRequest;
import com.netease.urs.android.accountmanager.library.req.ReqSmsSendCheck;
import com.netease.urs.android.accountmanager.library.req.ReqVerifySmsSend4MobileBind;
import com.netease.urs.android.accountmanager.tools.AsyncCommsFactory;
import com.netease.urs.android.accountmanager.widgets.LoadingDialog;
import com.netease.urs.android.accountmanager.widgets.ProgressButton;

import ray.toolkit.pocketx.tool.Androids;
import ray.toolkit.pocketx.tool.DelayTask;
import ray.toolkit.pocketx.tool.XTrace;
import ray.toolkit.pocketx.widgets.dialog.DialogBuilder;

/**
 * 发送短信进行验证
 */
public class FmVerifySmsSend extends FmBaseSmsVerify implements View.OnClickListener {

    /**
     * Set only by the SMS-app button. It is cleared on every resume and when switching to the info
     * page, so each trip to the SMS app triggers at most one check.
     */
    private boolean waitingForSmsReturn;
    /**
     * Millisecond timestamp; it is 0 until the first button click, and the waiting flag is false
     * at that point.
     */
    private long lastCallTimeMillis;
    private LoadingDialog loadingDialog;
    private ProgressButton progressButton;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWaitingState();
        // Non-cancelable, so the user cannot dismiss it while a check is running.
        loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.setCancelable(false).setMessage(getString(R.string.msg_sms_checking));
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container,
                                    @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_sms_send_way, container, false);
        ((TextView) view.findViewById(R.id.tv_tip_sms_send))
                .setText(getString(R.string.format_tip_sms_send, mobile));
        Androids.setOnClickListener(view, this,
                R.id.action_call_sms,
                R.id.action_other_phone_send);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // For example, a click at time t followed by a resume at t+500 gives 500, which is not
        // above 1000, so no check runs and the flag is still cleared.
        long timeGone = System.currentTimeMillis() - lastCallTimeMillis;
        XTrace.p(getClass(), "onResume:%s", timeGone);
        if (verifyMode != 3 && waitingForSmsReturn
                && timeGone > 1000L) {
            loadingDialog.show();
            // After a 2000 ms delay the check runs with a minimum interval of 0.
            new DelayTask(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    checkSmsReceived(0);
                    return false;
                }
            }).schedule(2000L);
        }
        // Cleared on every resume, whether or not a check was scheduled.
        waitingForSmsReturn = false;
    }

    /**
     * 发起检查短信是否接收的请求
     * @param timeGone 请求的最小间隔(毫秒)
     */
    private void checkSmsReceived(int timeGone) {
        XTrace.p(getClass(), "检查短信是否接收");
        int msgRes = 0;
        BaseJsonRequest req = null;
        // Modes 1 and 2 check the session account with ReqSmsSendCheck under different action
        // strings. Mode 4 posts the bind mobile from the "_key_mobile" argument and finishes with
        // an error when it is empty. Any other mode finishes with an error before the dialog is
        // shown.
        if (verifyMode == 1) {
            msgRes = R.string.action_check_sms_sent;
        } else if (verifyMode == 2) {
            msgRes = R.string.action_check_pwdset_sms_sent;
        } else if (verifyMode == 4) {
            String bindMobile = getArguments().getString("_key_mobile");
            if (TextUtils.isEmpty(bindMobile)) {
                finishWithError();
                return;
            }
            req = new ReqVerifySmsSend4MobileBind(bindMobile);
            msgRes = R.string.action_verify_sms_send_4bind;
        }  else {
            finishWithError();
            return;
        }
        if (req == null) {
            req = new ReqSmsSendCheck(AccountSession.getInstance().getAccount());
        }
        // The dialog may already be visible from onResume; it is shown here too for the retry
        // path.
        loadingDialog.show();
        ((AsyncHttpComms) ((AsyncCommsBuilder) AsyncCommsFactory.create(this)
                .setMinInterval(timeGone)
                .setMockResult(new RespSmsSendCheck()))
                .want(RespSmsSendCheck.class))
                .post(getString(msgRes), req);
    }
    @Override
    public String getTitle() {
        return getString(R.string.title_verify_mobile);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_call_sms:
                // The timestamp and the waiting flag are set after openSmsApp returns, and
                // onResume compares against them.
                openSmsApp(smsNumber, smsBody);
                lastCallTimeMillis = System.currentTimeMillis();
                waitingForSmsReturn = true;
                break;
            case R.id.action_other_phone_send:
                openSmsInfo();
                break;
            default:
                break;
        }
    }

    private void openSmsInfo() {
        waitingForSmsReturn = false;
        // The info page receives the mode, username, secure auth content and bind mobile, and
        // takes over this fragment's callback.
        Intent route = new Intent(getActivity(), FmVerifySmsSendInfo.class);
        route.putExtra("_IK_SMS_CODE_VERIFY_MODE", verifyMode);
        route.putExtra("_IK_USERNAME", getUsername());
        route.putExtra("_IK_SECURE_AUTH_CONTENT", getSecureAuthContent());
        route.putExtra("_key_mobile", getArguments().getString("_key_mobile"));
        ((FmVerifySmsSendInfo) startFragment(route)).setCallback(getCallback());
    }

    private void openSmsApp(String number, String content) {
        XTrace.p(getClass(), "", number, content);
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SENDTO);
            // Uses an smsto: URI for the number with the text in the "sms_body" extra. Any
            // exception, such as no activity able to handle the intent, leads to the failure
            // dialog.
            intent.setData(Uri.parse("smsto:" + number));
            intent.putExtra("sms_body", content);
            startActivity(intent);
        } catch (Exception ex) {
            showOpenSmsAppFailed();
        }
    }

    private void showOpenSmsAppFailed() {
        new DialogBuilder(getHostActivity())
                .setTitle(R.string.title_open_sms_app_fail)
                .setMessage(R.string.msg_open_sms_app_fail)
                .addPositiveButton(getString(R.string.text_confirm), new DialogBuilder.OnClickListener() {
                    @Override
                    public boolean onClick(View v, DialogBuilder dialog) {
                        // Confirming the failure dialog falls back to the other-phone path.
                        openSmsInfo();
                        return false;
                    }
                }).show();
    }

    private void showSmsNotReceivedDialog() {
        // 提示未收到短信，可重试
        new DialogBuilder(getActivity())
                .setMessage(R.string.msg_sms_not_received)
                .addNegativeButton(getString(R.string.close), null)
                .addPositiveButton(getString(R.string.retry), new DialogBuilder.OnClickListener() {
                    @Override
                    public boolean onClick(View v, DialogBuilder dialog) {
                        // A retry runs the check again with a 400 ms minimum interval.
                        checkSmsReceived(400);
                        return false;
                    }
                }).show();
    }

    @Override
    public void onSuccess(Object result, AsyncCommsBuilder comms, int token, Object attach) {
        // After the base handling a toast confirms receipt, then the step finishes.
        super.onSuccess(result, comms, token, attach);
        Androids.shortToast(getActivity(), getString(R.string.msg_sms_received));
        finishVerify();
    }

    @Override
    protected void hideProgress() {
        super.hideProgress();
        loadingDialog.dismiss();
    }

    @Override
    public void onFinished(boolean success, Object comms) {
        loadingDialog.dismiss();
        super.onFinished(success, comms);
    }

    @Override
    public void onError(URSException e, AsyncCommsBuilder comms, int token, Object attach) {
        // The dialog is dismissed first, and the retry prompt only appears while the fragment is
        // still added.
        loadingDialog.dismiss();
        if (isAdded()) {
            showSmsNotReceivedDialog();
        }
    }

    /**
     * The output order differs from the parameter order: ("a", "b", "c") gives "c;b;a".
     */
    public static String joinWithSemicolons(String destMobile, String smsContent, String smsNumber) {
        return smsNumber + ";" + smsContent + ";" + destMobile;
    }
}
