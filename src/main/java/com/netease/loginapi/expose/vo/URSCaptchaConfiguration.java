/*
 * Holds the activity a captcha may be shown in through a weak reference, so this object does not
 * keep the activity alive; once the activity is collected, the reference's get() returns null.
 */
package com.netease.loginapi.expose.vo;

import android.content.Context;

import com.netease.nis.captcha.CaptchaConfiguration;

import java.lang.ref.WeakReference;

/**
 * The activity a behaviour check (captcha) may be shown in, held weakly.
 */
public class URSCaptchaConfiguration {

    private final WeakReference<Context> activityRef;

    private URSCaptchaConfiguration(Context activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    /**
     * The captcha builder is not used here; only the activity is kept.
     */
    public static URSCaptchaConfiguration createCaptchaConfigurationBuilder(CaptchaConfiguration.Builder builder, Context activity) {
        return new URSCaptchaConfiguration(activity);
    }

    public WeakReference<Context> getActivityRef() {
        return activityRef;
    }
}
