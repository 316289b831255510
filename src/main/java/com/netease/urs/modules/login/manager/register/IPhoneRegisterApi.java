/*
 * Declares the caller-facing phone registration calls: register by SMS code or by UpSMS, check
 * whether a number has an account, and request a registration SMS code, with each result delivered
 * through a URSCallback.
 */
package com.netease.urs.modules.login.manager.register;

import android.app.Activity;

import com.netease.nis.captcha.CaptchaListener;
import com.netease.urs.export.URSCallback;
import com.netease.urs.model.PhoneAccountCheckResult;
import com.netease.urs.model.ReceiveSMSResult;
import com.netease.urs.model.URSPhoneAccount;

public interface IPhoneRegisterApi {
    void registerPhoneAccountBySMS(String phone, String smsCode, String password, URSCallback<URSPhoneAccount> callback);

    void registerPhoneAccountByUpSMS(String phone, String password, URSCallback<URSPhoneAccount> callback);

    void checkPhoneAccountExist(String phone, URSCallback<PhoneAccountCheckResult> callback);

    /**
     * Takes an Activity and a CaptchaListener because sending the code can involve a captcha step.
     */
    void receivePhoneAccountRegisterSMSCode(String phone, Activity activity, URSCallback<ReceiveSMSResult> callback, CaptchaListener listener);
}
