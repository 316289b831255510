/*
 * Declares the caller-facing SMS login calls: log in with a received code, log in by UpSMS, and
 * request a login code, with results delivered through a URSCallback.
 */
package com.netease.urs.modules.login.manager.sms;

import android.app.Activity;

import com.netease.nis.captcha.CaptchaListener;
import com.netease.urs.export.URSCallback;
import com.netease.urs.model.ReceiveSMSResult;
import com.netease.urs.model.URSPhoneAccount;

public interface ISMSLoginApi {

    void loginBySMS(String phone, String smsCode, URSCallback<URSPhoneAccount> callback);

    void loginByUpSMS(String phone, URSCallback<URSPhoneAccount> callback);

    void receiveSMSCode(String phone, Activity activity, URSCallback<ReceiveSMSResult> callback, CaptchaListener captchaListener);

}
