/*
 * Declares phone-number-and-password login, which takes the raw or already-encoded password, an
 * Activity, a result callback and a listener for the behavioural captcha.
 */
package com.netease.urs.modules.login.manager.phone;

import android.app.Activity;

import com.netease.nis.captcha.CaptchaListener;
import com.netease.urs.export.URSCallback;
import com.netease.urs.model.URSPhoneAccount;

public interface IPhoneLoginApi {

    void loginByPhoneNum(String phoneNum, String password,
                         boolean passwordAlreadyEncoded,
                         Activity activity, URSCallback<URSPhoneAccount> callback,
                         CaptchaListener captchaListener);
}
