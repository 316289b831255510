package com.netease.urs.model;

import com.netease.urs.annotation.SDKExport;

/**
 * A reply that may ask for a behaviour check first: captchaType "1" or "2" names the captcha to
 * show (result 12010).
 */
@SDKExport
public class CaptchaType {

    protected String captchaType;

    public String getCaptchaType() {
        return captchaType;
    }
}
