/*
 * Wraps the NetEase captcha SDK as the Sdk of type TYPE_YIDUN. The constructor builds a captcha
 * configuration with a ten-second timeout and the caller's listener, then initializes the shared
 * Captcha instance with it. validate starts a check whose outcome arrives through that listener's
 * callbacks. CaptchaListenerAdapter gives empty callbacks so callers can override only the ones
 * they need.
 */
package com.netease.urs.android.accountmanager.sdk.impl;

import android.content.Context;

import com.netease.nis.captcha.Captcha;
import com.netease.nis.captcha.CaptchaConfiguration;
import com.netease.nis.captcha.CaptchaListener;
import com.netease.urs.android.accountmanager.sdk.Sdk;

public class YdSdk implements Sdk {

    static final Class SELF_CLASS = YdSdk.class;

    private Captcha captcha;

    public YdSdk(Context context, CaptchaListener listener) {
        CaptchaConfiguration.Builder builder = new CaptchaConfiguration.Builder()
                .timeout(10 * 1000L);
        builder.captchaId("YOUR_CAPTCHA_ID")
                .listener(listener);
        CaptchaConfiguration captchaConfiguration = builder.build(context);

        // The listener must be set before build, because the built configuration is what init
        // receives.
        captcha = Captcha.getInstance().init(captchaConfiguration);
    }

    @Override
    public Object getSdkObject() {
        return captcha;
    }

    @Override
    public void release() {

    }

    @Override
    public int getSdkType() {
        return TYPE_YIDUN;
    }

    public void validate() {
        captcha.validate();
    }

    /**
     * Every callback has an empty body, so an anonymous subclass only needs to override the events
     * it reacts to.
     */
    public static class CaptchaListenerAdapter implements CaptchaListener {

        @Override
        public void onReady() {
        }

        @Override
        public void onClose(Captcha.CloseType closeType) {
        }

        @Override
        public void onValidate(String result, String validate, String msg) {
        }

        @Override
        public void onError(int errorCode, String msg) {
        }
    }
}
