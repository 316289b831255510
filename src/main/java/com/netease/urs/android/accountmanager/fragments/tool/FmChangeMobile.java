/*
 * Page for binding a safe mobile to an account or replacing the one already bound; onCreate picks
 * the mode from whether the account has a safe mobile. The user enters a number with area code and
 * an SMS code; the SMS action requests a code and the submit button sends the bind or change
 * request. If the SMS-code reply asks for extra safety verification, a verify page opens and is
 * handed the bind request as a follow-up. A bind success opens the bind success page or continues
 * verification, and a change success opens the change success page and may update the stored
 * number.
 */
package com.netease.urs.android.accountmanager.fragments.tool;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.am.expose.Progress;
import com.netease.am.http.AsyncCommsBuilder;
import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.Tracker;
import com.netease.urs.android.accountmanager.constants.Const;
import com.netease.urs.android.accountmanager.fragments.account.helper.IntlMobileInputHelper;
import com.netease.urs.android.accountmanager.fragments.account.helper.SmsCodeInputHelper;
import com.netease.urs.android.accountmanager.fragments.account.verify.BaseSecureVerifyFragment;
import com.netease.urs.android.accountmanager.fragments.account.verify.InvokerInfo;
import com.netease.urs.android.accountmanager.library.Account;
import com.netease.urs.android.accountmanager.library.AccountManager;
import com.netease.urs.android.accountmanager.library.FollowRequest;
import com.netease.urs.android.accountmanager.library.RespChangeMobile;
import com.netease.urs.android.accountmanager.library.RespSafeVerify;
import com.netease.urs.android.accountmanager.library.RespSuccess;
import com.netease.urs.android.accountmanager.library.req.ReqAquireSmsCode4MobConfig;
import com.netease.urs.android.accountmanager.library.req.ReqSetSecureMobileBundle;
import com.netease.urs.android.accountmanager.tools.AppUtils;
import com.netease.urs.android.accountmanager.tools.Http;
import com.netease.urs.android.accountmanager.widgets.ProgressButton;
import com.netease.urs.android.accountmanager.widgets.XEditView;

import ray.toolkit.pocketx.tool.Androids;

/**
 * 更改安全手机
 */
public class FmChangeMobile extends BaseSecureVerifyFragment implements View.OnClickListener {

    private XEditView mobileInput, smsCodeInput;
    private ProgressButton submitButton;

    private IntlMobileInputHelper mobileHelper;
    private SmsCodeInputHelper smsCodeHelper;

    /**
     * Mode values; the mode decides title, tip, page name, SMS scene code and how success is
     * handled.
     */
    public static final int MODE_BIND = 0;
    public static final int MODE_CHANGE = 1;
    private int mode;

    public static final String EXTRA_GO_HOME_AFTER_BIND = "_IK_GO_HOME_AFTER_BIND";

    /**
     * Request ID that marks SMS-code replies in onSuccess; every other reply counts as the submit
     * result.
     */
    private static final int REQUEST_SMS_CODE = 101;

    /**
     * The account being edited; getAccount supplies it in onCreate, and every request here is
     * built with it.
     */
    protected Account account2;

    /**
     * Removes only a leading "86-", e.g. "86-123" becomes "123"; any other prefix is kept.
     */
    private String stripAreaCode(String number) {
        return number.startsWith("86-") ? number.substring(3) : number;
    }

    protected String getTipText() {
        // Empty text makes onCreateContentView hide the tip view.
        return mode == MODE_BIND ? getString(R.string.tip_bind_mobile) : mode == MODE_CHANGE ? getString(R.string.tip_change_mobile) : "";
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_change_mobile, container, false);
        //提示文字
        TextView tipView = (TextView) view.findViewById(R.id.tv_change_mobile);
        String tip = getTipText();
        if (TextUtils.isEmpty(tip)) {
            tipView.setVisibility(View.GONE);
        } else {
            tipView.setText(tip);
        }

        //手机号输入
        mobileInput = (XEditView) view.findViewById(R.id.et_mobile);
        mobileInput.hideKeyboard();
        mobileHelper = new IntlMobileInputHelper(mobileInput, false);
        // Uses area code "86" when there is no current account.
        mobileHelper.setAreaCode(AccountManager.getCurrentAccount() == null ? "86" : AccountManager.getCurrentAccount().getAreaCode());

        //验证码输入
        smsCodeInput = (XEditView) view.findViewById(R.id.et_sms_code);
        smsCodeHelper = new SmsCodeInputHelper(smsCodeInput);
        // The SMS field's action view shares onClick with the submit button, and the two are told
        // apart by view ID.
        smsCodeInput.setOnActionViewClickListener(this);

        //提交按钮
        submitButton = (ProgressButton) view.findViewById(R.id.action);
        submitButton.setText(R.string.text_complete);
        submitButton.setOnClickListener(this);
        return view;
    }

    @Override
    public String getTitleText() {
        return getString(mode == MODE_BIND ? R.string.title_bind_mobile : R.string.title_set_new_mobile);
    }

    @Override
    public void onClick(View v) {
        String mobile = mobileHelper.getNumber();
        // The number is checked before either action, so an invalid number blocks both fetching a
        // code and submitting.
        if (!AppUtils.isPhoneNumber(mobileHelper.getAreaCode(), mobile)) {
            mobileInput.setError(getString(R.string.error_invalid_mobile));
            Androids.playShakeAnimation(mobileInput, 50);
            return;
        }

        switch (v.getId()) {
            case R.id.sc_inner_action_view_id://获取短信验证码
                // Clears any typed code before asking for a new one.
                smsCodeHelper.setCode("");
                requestSmsCode(mobileHelper.getFormattedNumber(), smsCodeHelper);
                break;
            case R.id.action://提交绑定请求
                // Submission stops when the code fails validation.
                if (!smsCodeHelper.validateCode()) return;

                submitMobileChange(mobileHelper.getFormattedNumber(), smsCodeHelper.getCode(), submitButton);
                AppUtils.trackFragmentBehavior(this, mode == MODE_BIND ? "BindSecureMobile" : "ChangeSecureMobile");
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        account2 = getAccount();
        // onCreate runs before the view is built, so the title and tip see the chosen mode.
        mode = account2.isSafeMobileBinded() ? MODE_CHANGE : MODE_BIND;
    }

    @Override
    public void onSuccess(Object result, AsyncCommsBuilder builder, int requestID, Object tag) {
        // Replies arriving after the fragment is gone are dropped.
        if (!Androids.isFragmentAlive(this)) return;
        //根据requestID判断哪个请求结束了
        if (requestID == REQUEST_SMS_CODE) {
            if (result instanceof RespSafeVerify) {//需要安全验证
                // The tag holds the formatted number set in requestSmsCode.
                String mobile = tag + "";
                Intent intent = ((RespSafeVerify) result).getTargetIntent(this);
                intent.putExtra("_IK_SMS_CODE_VERIFY_MODE", 4);
                intent.putExtra("_key_mobile", stripAreaCode(mobile));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                //传递调用方信息
                if (getInvokerInfo() != null) InvokerInfo.putInfoToIntent(intent, getInvokerInfo());
                //跳转
                BaseSecureVerifyFragment fragment = (BaseSecureVerifyFragment) startFragment(intent);
                if (fragment != null) { //注入绑定请求
                    // The verify page runs this bind or change request after verification, with a
                    // null SMS code.
                    fragment.setFollowRequest(new FollowRequest(new ReqSetSecureMobileBundle(account2, mode, mobile, null), Http.create(this)));
                }
            } else {
                // A plain success clears the code field and shows a toast saying a code was sent.
                smsCodeHelper.clearCode();
                Androids.shortToast(getAppContext(), getString(R.string.msg_smscode_aquired));
            }
        } else {//绑定或更改成功
            onSubmitSuccess(result);
        }
    }

    @Override
    public String getPageName() {
        return mode == MODE_BIND ? "BindSecureMobile" : "ChangeSecureMobile";
    }

    /**
     * 更新本地记录的信息
     */
    private void updateLocalMobile(String mobile) {
        Account account = account2;
        if (account != null) {
            account.setDisplayMobile(mobile);
            account.setMobile(mobile);
            if (!AccountManager.getInstance().updateAccount(account)) {
                Tracker.logErrorMessage("ChangeMobile", "Update local account info failed");
            } else {
                getClass();
                (new Object[1])[0] = account.getDisplayUsername();
            }
        }
    }

    /**
     * 获取短信验证码
     */
    protected void requestSmsCode(String mobile, Progress progress) {
        // The scene code differs by mode: "bdsj" when binding, "hbsj" when changing.
        ReqAquireSmsCode4MobConfig config = mode == MODE_BIND ?
                new ReqAquireSmsCode4MobConfig(account2, mobile, "bdsj") :
                new ReqAquireSmsCode4MobConfig(account2, mobile, "hbsj");
        // Tagged with the number so onSuccess can pass it on to the verify page.
        Http.createWithId(REQUEST_SMS_CODE, this)
                .setMinInterval(Const.REQUEST_MIN_INTERVAL)
                .setProgress(progress)
                .setTag(mobile)
                .notInterruptCallback()
                .want(RespSuccess.class)
                .post(getString(R.string.action_aquire_smscode_4bind), config);
    }

    /**
     * 提交绑定或更改
     */
    protected void submitMobileChange(String mobile, String code, Progress progress) {
        Http.create(this).setMinInterval(Const.REQUEST_MIN_INTERVAL)
                .setProgress(progress)
                .setMockResult(new RespSuccess())
                .build()
                .request(new ReqSetSecureMobileBundle(account2, mode, mobile, code));
    }

    private void onSubmitSuccess(Object result) {
        //更改或绑定安全手机成功
        if (mode == MODE_BIND) {
            // Without a follow-up request the success page is shown; with one, the flow continues
            // through verify.
            if (!hasFollowRequest()) {
                Intent intent = new Intent(getAppContext(), FmBindSafeMobileSuccess.class);
                // The success page gets the unformatted number, not the one with the area code.
                intent.putExtra("_key_mobile", mobileHelper.getNumber());
                if (getInvokerInfo() != null) InvokerInfo.putInfoToIntent(intent, getInvokerInfo());
                boolean goHome = getArguments().getBoolean(EXTRA_GO_HOME_AFTER_BIND, true);
                intent.putExtra(EXTRA_GO_HOME_AFTER_BIND, goHome);
                // When the success page won't start the safety check, the number is saved to the
                // account here instead.
                if (!goHome) {
                    saveMobileToAccount(account2);
                }
                startFragment(intent);
            } else {
                verify();
            }
        } else {
            Intent intent = new Intent(getActivity(), FmChangeMobileSuccess.class);
            if (result instanceof RespChangeMobile) {
                RespChangeMobile changeMobile = (RespChangeMobile) result;
                intent.putExtra("_IK_ARG1", changeMobile);
                // The stored number is only updated when the change needs no audit.
                if (!changeMobile.needAudit()) {
                    updateLocalMobile(changeMobile.displayMobile);
                }
            }
            startFragment(intent);
        }
    }

    /**
     * Writes the entered number onto account2 and onto a clone of the given account, then passes
     * the account and its clone to refreshUserInfo.
     */
    private void saveMobileToAccount(Account account) {
        String number = mobileHelper.getNumber();
        account2.setMobile(number);
        account2.setDisplayMobile(number);

        Account second = account.clone();
        if (second != null) {
            second.setMobile(number);
            second.setDisplayMobile(number);
        }

        AccountManager.refreshUserInfo(account, second);
    }

    @Override
    public void onVerifyResult(boolean success, Object respResult) {
        super.onVerifyResult(success, respResult);
        if (success) {
            Androids.shortToast(getAppContext(), getString(mode == MODE_BIND ? R.string.msg_bind_mobile_success : R.string.msg_change_mobile_success));
        }
    }

    /**
     * Left empty, so finishing verification takes no extra step on this page.
     */
    @Override
    protected void completeVerify() {
    }
}
