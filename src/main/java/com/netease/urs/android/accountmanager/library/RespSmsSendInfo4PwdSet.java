/*
 * Holds the reply to an SMS request made while changing the password. The SMS content comes from
 * "mibaoVerifyStr", the same key RespSafeVerify reads, and the number comes from "mobile".
 */
package com.netease.urs.android.accountmanager.library;

import ray.toolkit.pocketx.annotation.JsonKey;

/**
 * 安全设置 - 修改密码 - 请求短信读取结果
 */
public class RespSmsSendInfo4PwdSet extends BaseJsonResponse {

    @JsonKey("mibaoVerifyStr")
    private String smsContent;
    @JsonKey("mobile")
    private String mobile;

    public String getSmsContent() {
        return smsContent;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setSmsContent(String smsContent) {
        this.smsContent = smsContent;
    }
}
