/*
 * Provides the second step of changing a mobile account's number, supplying FmChangeMobile's
 * title, tip and two network calls. requestSmsCode asks for a code for the new number, and a
 * RespSafeVerify reply first sends the user to further verification through goToVerify.
 * submitMobileChange checks the code and opens FmChangeMobileAccountSuccess. Both calls use the
 * account from getAccount and swap in a mock response when AppEnv reports a mock server. Back
 * closes the page and consumes the event.
 */
package com.netease.urs.android.accountmanager.fragments.account;

import android.content.Intent;

import com.netease.am.expose.Progress;
import com.netease.am.http.AsyncCommsBuilder;
import com.netease.urs.android.accountmanager.AppEnv;
import com.netease.urs.android.accountmanager.FragmentHttpCallback;
import com.netease.urs.android.accountmanager.OnBackPressListener;
import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.base.AppFragment;
import com.netease.urs.android.accountmanager.constants.Const;
import com.netease.urs.android.accountmanager.fragments.tool.FmChangeMobile;
import com.netease.urs.android.accountmanager.library.Account;
import com.netease.urs.android.accountmanager.library.RespCmaVerifyResult;
import com.netease.urs.android.accountmanager.library.RespSafeVerify;
import com.netease.urs.android.accountmanager.library.req.ReqAcquireSmsCode4Cma;
import com.netease.urs.android.accountmanager.library.req.ReqVerifySmsCode4Cma;
import com.netease.urs.android.accountmanager.tools.Http;

import ray.toolkit.pocketx.tool.Androids;

public class FmNewMobileAccountInput extends FmChangeMobile implements OnBackPressListener {

    @Override
    protected String getTipText() {
        return getString(R.string.tip_change_mobile_account);
    }

    @Override
    public String getTitleText() {
        return getString(R.string.title_change_mobile_account);
    }

    @Override
    public boolean onBackPress() {
        // Returning true consumes the back press, so nothing else handles it after the page
        // closes.
        closePage();
        return true;
    }

    public static void launch(AppFragment from, Account account) {
        Intent intent = new Intent(from.getAppActivity(), FmNewMobileAccountInput.class);
        // The account travels under "_IK_ACCOUNT"; goToVerify forwards it the same way.
        intent.putExtra("_IK_ACCOUNT", account);
        from.startFragment(intent);
    }

    /**
     * Its SEND_SMS result code is a RespSafeVerify, so in mock mode requestSmsCode always takes
     * the goToVerify path.
     */
    private RespSafeVerify buildMockVerify() {
        RespSafeVerify verify = new RespSafeVerify();
        verify.setResultCode(RespSafeVerify.SEND_SMS);
        verify.setVerifyContent("163123163999;appsjyz");
        return verify;
    }

    @Override
    protected void requestSmsCode(String mobile, final Progress progress) {
        Http.newAsyncBuilder(new FragmentHttpCallback(this) {
            @Override
            public void onSuccess(Object result, AsyncCommsBuilder asyncBuilder, int method, Object
                    tag) {
                if (result instanceof RespSafeVerify) {
                    goToVerify((RespSafeVerify) result);
                } else {
                    Androids.shortToast(FmNewMobileAccountInput.this.getAppContext(), "短信验证码下发成功！");
                }
            }
        })
                .notInterruptCallback()
                .setMinInterval(Const.REQUEST_MIN_INTERVAL)
                .setProgress(progress)
                .setMock(AppEnv.isMockServer(), buildMockVerify())
                .build()
                .request(new ReqAcquireSmsCode4Cma(getAccount(), mobile));
    }

    private void goToVerify(RespSafeVerify verify) {
        // The response decides which verify screen opens; mode 6 marks this step, while the first
        // step uses mode 5.
        Intent intent = verify.getTargetIntent(this);
        intent.putExtra("_IK_ACCOUNT", getAccount());
        intent.putExtra("_IK_SMS_CODE_VERIFY_MODE", 6);
        startFragment(intent);
    }

    @Override
    protected void submitMobileChange(String mobile, String smsCode, final Progress progress) {
        Http.newAsyncBuilder(new FragmentHttpCallback(this) {
            @Override
            public void onSuccess(Object result, AsyncCommsBuilder asyncBuilder, int method, Object
                    tag) {
                // The cast assumes the server returned a RespCmaVerifyResult, and passing it to
                // launch compiles only because that type is a RespChangeMobile.
                FmChangeMobileAccountSuccess.launch(FmNewMobileAccountInput.this, (RespCmaVerifyResult) result, 0);
            }
        })
                .setProgress(progress)
                .setMinInterval(Const.REQUEST_MIN_INTERVAL)
                .setMock(AppEnv.isMockServer(), RespCmaVerifyResult.testData())
                .build()
                .request(new ReqVerifySmsCode4Cma(getAccount(), smsCode));
    }
}
