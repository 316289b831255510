package com.netease.nis.captcha;

/**
 * Stand-in for the NIS captcha SDK (the SDK is not available): shows nothing and passes every
 * check at once, handing the listener the validate value the stand-in server accepts.
 */
public class Captcha {

    /** The validate value of a passed check. */
    public static final String VALIDATE = "stub-captcha-passed";

    public enum CloseType {
        USER_CLOSE,
        VERIFY_SUCCESS_CLOSE
    }

    private static final Captcha INSTANCE = new Captcha();

    private CaptchaConfiguration configuration;

    public static Captcha getInstance() {
        return INSTANCE;
    }

    public Captcha init(CaptchaConfiguration configuration) {
        this.configuration = configuration;
        return this;
    }

    public void validate() {
        CaptchaListener listener = configuration == null ? null : configuration.listener;
        if (listener != null) {
            listener.onReady();
            listener.onValidate("true", VALIDATE, "");
        }
    }

    public void destroy() {
        configuration = null;
    }
}
