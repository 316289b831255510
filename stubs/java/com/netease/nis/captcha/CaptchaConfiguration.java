/*
 * Builder collects captcha settings with chained setters, but build copies only the captcha id and
 * listener into the configuration.
 */
package com.netease.nis.captcha;

import android.content.Context;

/**
 * Stand-in for the NIS captcha SDK's configuration (the SDK is not available): the captcha id,
 * mode, timeout and listener of a check.
 */
public class CaptchaConfiguration {

    public enum ModeType {
        MODE_CAPTCHA,
        MODE_INTELLIGENT_NO_SENSE
    }

    final String captchaId;
    final CaptchaListener listener;

    private CaptchaConfiguration(Builder builder) {
        this.captchaId = builder.captchaId;
        this.listener = builder.listener;
    }

    public static class Builder {

        private String captchaId;
        private ModeType mode = ModeType.MODE_CAPTCHA;
        private long timeout;
        private CaptchaListener listener;

        public Builder captchaId(String captchaId) {
            this.captchaId = captchaId;
            return this;
        }

        public Builder mode(ModeType mode) {
            this.mode = mode;
            return this;
        }

        public Builder timeout(long timeout) {
            this.timeout = timeout;
            return this;
        }

        public Builder listener(CaptchaListener listener) {
            this.listener = listener;
            return this;
        }

        public CaptchaConfiguration build(Context context) {
            return new CaptchaConfiguration(this);
        }
    }
}
