/*
 * Lets a captcha round resume the login SMS send. onValidate re-runs
 * SMSManager.receiveSMSCodeAfterCaptcha for the stored phone, with the validate string added.
 */
package com.netease.urs.modules.login.manager.sms;

import android.app.Activity;

import com.netease.nis.captcha.CaptchaListener;
import com.netease.urs.callback.InternalCallback;
import com.netease.urs.model.ReceiveSMSResult;
import com.netease.urs.modules.login.captcha.CaptchaCallback;

import java.lang.ref.WeakReference;

public final class SMSCaptchaCallback extends CaptchaCallback<ReceiveSMSResult> {

    /**
     * Weak so the callback never keeps the manager reachable; once the manager is collected,
     * onValidate does nothing.
     */
    private final WeakReference<SMSManager> managerRef;
    private final String phone;
    private final CaptchaListener captchaListener;

    public SMSCaptchaCallback(SMSManager manager, String phone, CaptchaListener listener, WeakReference<Activity> activityRef, InternalCallback<?> callback) {
        super(activityRef, callback);
        this.managerRef = new WeakReference<>(manager);
        this.phone = phone;
        this.captchaListener = listener;
    }

    @Override
    public void onValidate(String validate, InternalCallback<ReceiveSMSResult> sessionCallback) {
        SMSManager manager = managerRef.get();
        // Nothing is resent unless the manager still reports running. In that case, the
        // sessionCallback argument, not the original callback, becomes the caller callback of the
        // new pass.
        if (manager != null && manager.getRunning()) {
            manager.receiveSMSCodeAfterCaptcha(phone, this.activityRef, validate, sessionCallback, captchaListener);
        }
    }
}
