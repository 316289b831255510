/*
 * Provides the first step of changing a mobile account: the user's current number is checked
 * locally, then a YdSdk captcha runs. A non-empty captcha token and the formatted number are sent
 * in ReqCheckMobileVerifyState. A success reply carrying a SessionId header yields a temporary
 * Account and opens the verify screen named by the reply, in mode 5. Errors whose code is in
 * APPEAL_ERROR_CODES open the appeal web page instead of the default error handling. The selected
 * account is reset on destroy.
 */
package com.netease.urs.android.accountmanager.fragments.account;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.am.expose.Progress;
import com.netease.am.expose.URSException;
import com.netease.am.http.AsyncCommsBuilder;
import com.netease.am.util.Commons;
import com.netease.urs.android.accountmanager.FragmentHttpCallback;
import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.base.ThemeFragment;
import com.netease.urs.android.accountmanager.constants.Const;
import com.netease.urs.android.accountmanager.fragments.FmWebView;
import com.netease.urs.android.accountmanager.fragments.account.helper.IntlMobileInputHelper;
import com.netease.urs.android.accountmanager.library.Account;
import com.netease.urs.android.accountmanager.library.AccountManager;
import com.netease.urs.android.accountmanager.library.RespSafeVerify;
import com.netease.urs.android.accountmanager.library.req.ReqCheckMobileVerifyState;
import com.netease.urs.android.accountmanager.sdk.impl.YdSdk;
import com.netease.urs.android.accountmanager.tools.AppUtils;
import com.netease.urs.android.accountmanager.tools.Ciphers;
import com.netease.urs.android.accountmanager.tools.Http;
import com.netease.urs.android.accountmanager.widgets.XEditView;
import com.netease.urs.android.http.Header;

import ray.toolkit.pocketx.tool.Androids;

public class FmOldMobileAccountInput extends ThemeFragment {
    /**
     * Error codes listed here open the appeal page; every other error goes to
     * FragmentHttpCallback's own onError.
     */
    static final int[] APPEAL_ERROR_CODES = new int[]{
            600019,
            600020
    };
    private IntlMobileInputHelper mobileHelper;
    /**
     * Created in onCreate, so it exists before the Next button set up in onViewCreated can trigger
     * it.
     */
    private YdSdk captchaSdk;

    @Override
    public String getTitleText() {
        return getString(R.string.title_change_mobile_account);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        captchaSdk = new YdSdk(getContext(), new YdSdk.CaptchaListenerAdapter() {
            @Override
            public void onValidate(String result, String validate, String message) {
                super.onValidate(result, validate, message);
                // The captcha callback can arrive after the fragment is gone, and getView would
                // then be unusable, so it returns early.
                if (!Androids.isFragmentAlive(FmOldMobileAccountInput.this)) {
                    return;
                }

                // An empty validate token counts as a failed captcha: the user sees a toast and no
                // request is made.
                if (!TextUtils.isEmpty(validate)) {
                    // The Next button doubles as the Progress for the request, so that view must
                    // implement Progress.
                    checkVerifyState((Progress) getView().findViewById(R.id.action_next), validate);
                } else {
                    Androids.shortToast(FmOldMobileAccountInput.this.getAppContext(), "安全验证失败");
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AccountManager.getInstance().resetSelectedAccount();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        XEditView mobileEditor = (XEditView) view.findViewById(R.id.et_mobile);
        mobileHelper = new IntlMobileInputHelper(mobileEditor, true);

        view.findViewById(R.id.action_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is checked locally before the captcha, so an invalid number never
                // triggers a captcha round.
                if (!AppUtils.isPhoneNumber(mobileHelper.getAreaCode(), mobileHelper
                        .getNumber())) {
                    mobileHelper.setNumberWithFlag(getString(R.string.error_invalid_mobile), true);
                    return;
                }
                // The flow continues asynchronously in the listener's onValidate.
                captchaSdk.validate();
            }
        });
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
            Bundle savedInstanceState) {
        View layout = LayoutInflater.from(getContext()).inflate(R.layout.fm_change_mobile_account, container, false);
        return layout;
    }

    private void checkVerifyState(final Progress progress, String captcha) {
        Http.newAsyncBuilder(new FragmentHttpCallback(this) {
            @Override
            public void onError(URSException error, AsyncCommsBuilder asyncBuilder, int method,
                                Object tag) {
                // The alive check keeps the appeal page from starting off a destroyed fragment; a
                // dead fragment falls through to default handling.
                if (Androids.isFragmentAlive(FmOldMobileAccountInput.this)
                        && Commons.inArray(error.getCode(), APPEAL_ERROR_CODES)) {
                    // 跳转申诉页面
                    Intent intent = new Intent(FmOldMobileAccountInput.this.getAppActivity(), FmWebView.class);
                    intent.putExtra("_IK_URL", FmOldMobileAccountInput.this.getString(R.string.url_ul_cm_appear));
                    FmOldMobileAccountInput.this.startFragment(intent);
                } else {
                    super.onError(error, asyncBuilder, method, tag);
                }
            }

            @Override
            public void onSuccess(Object result, AsyncCommsBuilder asyncBuilder, int method, Object tag) {
                // A success that is not a RespSafeVerify is ignored, and the user stays on this
                // page.
                if (result instanceof RespSafeVerify) {
                    proceedWithVerify((RespSafeVerify) result);
                }
            }
        })
                .setMinInterval(Const.REQUEST_MIN_INTERVAL)
                .setProgress(progress)
                .notInterruptCallback()
                .build()
                .request(new ReqCheckMobileVerifyState(null, mobileHelper
                        .getFormattedNumber(), captcha));
    }

    private void proceedWithVerify(RespSafeVerify verify) {
        // 验证成功
        Header sessionHeader = verify.getFirstHeader("SessionId");
        // Without a SessionId header nothing happens, and the user stays on this page.
        if (sessionHeader != null) {
            (new Object[1])[0] = sessionHeader.getValue();
            Account smsAccount = buildAccount(sessionHeader.getValue());

            Intent intent = verify.getTargetIntent(this);
            intent.putExtra("_IK_ACCOUNT", smsAccount);
            intent.putExtra("_IK_SMS_CODE_VERIFY_MODE", 5);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startFragment(intent);
        }
    }

    private Account buildAccount(String sessionId) {
        Account account = new Account();
        account.setSessionId(sessionId);
        // The SSN is the MD5 hex of the session id, so the same session id always gives the same
        // SSN.
        account.setSSN(Ciphers.md5Hex(sessionId));
        return account;
    }
}
