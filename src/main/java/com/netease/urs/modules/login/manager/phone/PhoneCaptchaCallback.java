/*
 * Holds the credentials of one phone login attempt so that, once the user passes the captcha, the
 * same login can be sent again with the captcha result attached. It keeps only weak references to
 * the manager and the activity.
 */
package com.netease.urs.modules.login.manager.phone;

import android.app.Activity;

import com.netease.nis.captcha.CaptchaListener;
import com.netease.urs.callback.InternalCallback;
import com.netease.urs.model.URSPhoneAccount;
import com.netease.urs.modules.login.captcha.CaptchaCallback;

import java.lang.ref.WeakReference;

public final class PhoneCaptchaCallback extends CaptchaCallback<URSPhoneAccount>{
    private final String account;
    private final String password;
    private final boolean passwordPlain;
    private final CaptchaListener captchaListener;
    private final WeakReference<PhoneManager> manager;

    public PhoneCaptchaCallback(PhoneManager manager, String account, String password,
                                boolean passwordEncoded, CaptchaListener captchaListener,
                                WeakReference<Activity> activityRef, InternalCallback<?> externalCallback) {
        super(activityRef, externalCallback);
        // The reference is weak so a pending captcha does not keep the manager alive after it is
        // released.
        this.manager = new WeakReference<>(manager);
        this.account = account;
        this.password = password;
        this.passwordPlain = passwordEncoded;
        this.captchaListener = captchaListener;
    }

    @Override
    public void onValidate(String validate, InternalCallback<URSPhoneAccount> externalCallback) {
        PhoneManager manager = this.manager.get();
        // Drops the result silently when the manager has been collected or is no longer running,
        // and the callback then gets nothing.
        if (manager==null||!manager.getRunning()){
            return;
        }
        manager.loginByPhone(account,password,passwordPlain, activityRef,validate,externalCallback,captchaListener);
    }
}
