/*
 * Verification through an emergency mobile, where the state from the base selects both the layout
 * and the behaviour. MODE_INACTIVATED shows a notice, and when standalone also an appeal link that
 * opens a web page. State 0 shows the display number and tag parsed from the auth content, and
 * lets the user request an SMS code and submit it. A code the server accepts opens the new-mobile
 * input. A send request answered with a RespSafeVerify opens that verification page in
 * MODE_NEW_MOBILE instead.
 */
package com.netease.urs.android.accountmanager.fragments.account.verify;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.am.expose.Progress;
import com.netease.am.http.AsyncCommsBuilder;
import com.netease.urs.android.accountmanager.AppEnv;
import com.netease.urs.android.accountmanager.FragmentHttpCallback;
import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.base.AppFragment;
import com.netease.urs.android.accountmanager.constants.AppSetting;
import com.netease.urs.android.accountmanager.constants.Const;
import com.netease.urs.android.accountmanager.fragments.FmWebView;
import com.netease.urs.android.accountmanager.fragments.account.FmNewMobileAccountInput;
import com.netease.urs.android.accountmanager.fragments.account.helper.SmsCodeInputHelper;
import com.netease.urs.android.accountmanager.library.EmergentMobile;
import com.netease.urs.android.accountmanager.library.RespSafeVerify;
import com.netease.urs.android.accountmanager.library.RespSuccess;
import com.netease.urs.android.accountmanager.library.req.ReqEmpty;
import com.netease.urs.android.accountmanager.library.req.ReqVerifyEmergentSmsCode;
import com.netease.urs.android.accountmanager.tools.Http;
import com.netease.urs.android.accountmanager.widgets.XEditView;

import ray.toolkit.pocketx.tool.Androids;

/**
 * 描述:此处需要处理两个主要的逻辑，一个是已经密保证应激手机号的情况，另一个是，并未应激手机号的情况
 * mode = 0 时，正常发送并获取验证码 mode = 1 时，提示无法接收验证码，引导至应激手机申诉
 */
public class FmVerifyByEmergentMobile extends FmBaseSmsVerify implements View.OnClickListener {

    /**
     * Compared against getMibaoState(), not smsVerifyMode. Any other state inflates the normal
     * layout.
     */
    public static final int MODE_INACTIVATED = 1;

    /**
     * Created only in state 0 by onViewCreated; the clicks that use it are also only bound in that
     * state.
     */
    private SmsCodeInputHelper smsCodeHelper;

    @Override
    public String getTitleText() {
        return getString(R.string.title_mb_verify);
    }

    @Override
    public void onClick(View v) {
        // Both ids are bound only in state 0. The action_next view is cast to Progress so it can
        // show the request's progress.
        switch (v.getId()) {
            case R.id.action_next:
                submitCode((Progress)v);
                break;
            case R.id.sc_inner_action_view_id:
                sendSmsCode();
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Object[] logArgs = {getAccount(), getMibaoState()};
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // For states other than 0 and MODE_INACTIVATED, the normal layout is shown with no tip
        // text and no click handlers.
        switch (getMibaoState()) {
            case MODE_INACTIVATED:
                View appeal = v.findViewById(R.id.action_appeal);
                TextView tvInactivated = (TextView) v.findViewById(R.id.tv_inactivated);
                // In mixed mode the appeal link is hidden and a different notice is shown, so no
                // web page is opened from inside a tab.
                if (isInMixedMode()) {
                    appeal.setVisibility(View.GONE);
                    tvInactivated.setText(R.string.msg_emgmobile_inactivated_mix_mode);
                } else {
                    tvInactivated.setText(R.string.msg_emgmobile_inactivated);
                    appeal.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent developing = new Intent(getAppActivity(), FmWebView.class);
                            developing.putExtra("_IK_URL", getString(R.string.url_ul_cm_appear));
                            startFragment(developing);
                        }
                    });
                }
                break;
            case 0:
                TextView tvTipSmsSent = (TextView) v.findViewById(R.id.tv_tip_sms_sent);
                EmergentMobile mobile = parseEmergentMobile();
                String template = getString(R.string.format_tip_emergent_mobile_smscode);
                tvTipSmsSent.setText(String.format(template, mobile.getDisplayMobile(), mobile.getRemindTag()));
                smsCodeHelper = new SmsCodeInputHelper((XEditView)v.findViewById(R.id.et_sms_code));
                // When the previous page reports that an SMS was already sent, the countdown
                // starts at once, just as it would after sending from here.
                if(getArguments().getBoolean("_FVBSC_IK_IS_SMS_SEND", false)) {
                    smsCodeHelper.clearAndStartCountDown(AppSetting.SMS_COUNTDOWN);
                }
                Androids.setOnClickListener(v, this, R.id.sc_inner_action_view_id, R.id.action_next);
                break;
        }
    }

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Uses the same state test as onViewCreated, so the ids it looks up exist in the inflated
        // layout.
        int resId = getMibaoState() == MODE_INACTIVATED ? R.layout.fm_emgentmobile_inactivated : R.layout.fm_verify_emergent_mobile;
        View v = LayoutInflater.from(getContext()).inflate(resId, container, false);
        return v;
    }

    private void sendSmsCode() {
        // Posts the account to the emergent-mobile SMS endpoint; with the mock server on, the
        // answer is buildMockVerify().
        Http.newAsyncBuilder(new FragmentHttpCallback(this) {
            @Override
            public void onSuccess(Object data, AsyncCommsBuilder builder, int id, Object userData) {
                // A RespSafeVerify answer is treated as a further verification step and opened.
                // Any other answer counts as sent: a toast, a restarted countdown and a cleared
                // code field.
                if (data instanceof RespSafeVerify) {
                    openVerifyPage((RespSafeVerify) data);
                } else {
                    Androids.shortToast(getAppContext(), getString(R.string.msg_smscode_aquired));
                    smsCodeHelper.clearAndStartCountDown(AppSetting.SMS_COUNTDOWN);
                    smsCodeHelper.clearCode();
                }
            }
        }).setProgress(smsCodeHelper).notInterruptCallback().setMock(
                AppEnv.isMockServer(),
                buildMockVerify()
        ).setMinInterval(Const.REQUEST_MIN_INTERVAL).want(RespSuccess.class).post("/api/user/yd/notLogin/changeMobile/sendEmergentMobileSms", new ReqEmpty(getAccount()));
    }

    /**
     * Mock answer with the SEND_SMS result code and content of two semicolon-separated fields,
     * used only when AppEnv.isMockServer() is true.
     */
    private RespSafeVerify buildMockVerify() {
        RespSafeVerify verify = new RespSafeVerify();
        verify.setResultCode(RespSafeVerify.SEND_SMS);
        verify.setVerifyContent("163123163999;appsjyz");
        return verify;
    }

    /**
     * The target reads "_IK_SMS_CODE_VERIFY_MODE" in loadSmsVerifyMode if it belongs to the
     * FmBaseSmsVerify family. The account is passed so that the target's getAccount finds it
     * first, and startFragment also attaches the invoker.
     */
    private void openVerifyPage(RespSafeVerify verify) {
        Intent intent = verify.getTargetIntent(this);
        intent.putExtra("_IK_SMS_CODE_VERIFY_MODE", FmBaseSmsVerify.MODE_NEW_MOBILE);
        intent.putExtra("_IK_ACCOUNT", getAccount());
        startFragment(intent);
    }

    private EmergentMobile parseEmergentMobile() {
        // Content "A;B" gives mobile A and tag B, while "A" gives tag "". Empty content splits to
        // one empty item, so mobile is "" and the array read never fails.
        String[] items = getSecureAuthContent().split(";");
        String mobile = items[0];
        String tag = items.length > 1 ? items[1] : "";
        return new EmergentMobile(true, mobile, tag);
    }

    private void submitCode(final Progress holder) {
        // The request is sent only when the helper accepts the typed code. On success the
        // new-mobile input is launched from the parent in mixed mode, otherwise from this page.
        if(smsCodeHelper.validateCode()) {
            Http.newAsyncBuilder(new FragmentHttpCallback(this) {
                @Override
                public void onSuccess(Object data, AsyncCommsBuilder builder, int id, Object userData) {
                    FmNewMobileAccountInput.launch(isInMixedMode() ? (AppFragment) getParentFragment() : FmVerifyByEmergentMobile.this, getAccount());
                }
            }).setProgress(holder).setMock(
                    AppEnv.isMockServer(),
                    new RespSuccess()
            ).setMinInterval(Const.REQUEST_MIN_INTERVAL).build().request(
                    new ReqVerifyEmergentSmsCode(getAccount(), smsCodeHelper.getCode())
            );
        }
    }


    /**
     * Tab label used by FmMixedSafeVerify.
     */
    @Override
    public String getDisplayName(Context context) {
        return "应急手机验证";
    }
}
