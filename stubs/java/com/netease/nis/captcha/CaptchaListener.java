package com.netease.nis.captcha;

/**
 * Stand-in for the NIS captcha SDK's listener (the SDK is not available).
 */
public interface CaptchaListener {

    void onReady();

    void onValidate(String result, String validate, String msg);

    void onError(int code, String msg);

    void onClose(Captcha.CloseType closeType);
}
