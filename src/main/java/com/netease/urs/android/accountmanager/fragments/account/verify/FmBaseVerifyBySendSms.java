/*
 * Turns the server's auth content into the verify account, app key and mobile number that
 * SMS-sending pages use. It also handles a successful HTTP result according to the SMS verify
 * mode. Subclasses call parseVerifyContent before reading those fields, and serve as the callback
 * for their own requests.
 */
package com.netease.urs.android.accountmanager.fragments.account.verify;

import android.text.TextUtils;

import com.netease.am.http.AsyncCommsBuilder;
import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.base.AppFragment;
import com.netease.urs.android.accountmanager.fragments.account.FmChangeMobileAccountSuccess;
import com.netease.urs.android.accountmanager.fragments.account.FmNewMobileAccountInput;
import com.netease.urs.android.accountmanager.library.RespCmaVerifyResult;
import com.netease.urs.android.accountmanager.tools.http.AsyncHttpCallback;

import ray.toolkit.pocketx.tool.Androids;

/**
 * 描述:本基类用于实现在某一时刻发送短信并提取短信验证码
 */
public abstract class FmBaseVerifyBySendSms extends FmBaseSmsVerify implements AsyncHttpCallback {

    /**
     * Content "a;b" gives account a, app key b and mobile "", while "a;b;c" also sets mobile c.
     * Because split drops trailing empty strings, "a;b;" still has two fields. Empty or
     * single-field content shows the forbidden error and leaves the fields unset. In MODE_MOBILE
     * the mobile comes from the "_key_mobile" argument instead, and is null when that is absent.
     */
    protected void parseVerifyContent() {
        String content = getSecureAuthContent();
        if(TextUtils.isEmpty(content)) {
            showForbiddenError();
        } else {
            String[] data = content.split(";");
            //以分号分割，至少有账号和appkey两个字段
            if(data.length < 2) {
                showForbiddenError();
            } else {
                verifyAccount = data[0];
                verifyAppKey = data[1];
                if(smsVerifyMode == MODE_MOBILE) {
                    //在本场景下，手机号从参数中获取
                    mobileNumber = getArguments().getString("_key_mobile", null);
                } else {
                    mobileNumber = data.length > 2? data[2] : "";
                }
            }
        }
    }

    @Override
    public void onSuccess(Object data, AsyncCommsBuilder builder, int id, Object userData) {
        // Every mode not listed below shows a toast and calls verify(). MODE_NEW_MOBILE opens the
        // new-mobile input for the resolved account. MODE_CHANGE_MOBILE opens the success page,
        // from the parent in mixed mode, only when the data is a RespCmaVerifyResult; any other
        // data does nothing.
        switch (smsVerifyMode) {
            default:
                Androids.shortToast(getActivity(), getString(R.string.msg_sms_received));
                verify();
                break;
            case MODE_NEW_MOBILE:
                FmNewMobileAccountInput.launch(this, getAccount());
                break;
            case MODE_CHANGE_MOBILE:
                if(data instanceof RespCmaVerifyResult) {
                    FmChangeMobileAccountSuccess.launch(isInMixedMode()? (AppFragment) getParentFragment() : this, (RespCmaVerifyResult)data, 0);
                }
        }
    }
}
