/*
 * Checks whether an uplink SMS has been sent. mode chooses both the endpoint and the reply type,
 * while only mobile goes into the body.
 */
package com.netease.urs.android.accountmanager.library.req;

import com.netease.urs.android.accountmanager.library.Account;
import com.netease.urs.android.accountmanager.library.RespCmaVerifyResult;
import com.netease.urs.android.accountmanager.library.RespSmsSendCheck;

import ray.toolkit.pocketx.tool.json.annotation.Skip;

/**
 * 校验上行短信是否已发送
 * 请求方式：POST
 * 请求参数：mobile
 */
public class ReqCheckSmsSendState extends BaseHttpReqBundle {

    /**
     * 短信场景ID
     */
    @Skip
    private int mode;
    /**
     * 手机号
     */
    private String mobile;

    public ReqCheckSmsSendState(Account account, int mode, String mobile) {
        super(account);
        this.mode = mode;
        this.mobile = mobile;
    }

    @Override
    public Object getResultType() {
        // Only mode 6 parses as RespCmaVerifyResult, and every other mode uses RespSmsSendCheck.
        return mode == 6 ? RespCmaVerifyResult.class : RespSmsSendCheck.class;
    }

    @Override
    public Object getURLAction() {
        // Modes 2, 4, 5 and 6 map to fixed paths, and any other value falls back to the account
        // type. For example, mode 3 with an email account gives /api/mibao/vfUpSms. getURL caches
        // the chosen path on first use.
        switch (mode) {
            case 2:
                return "/api/retake/vfUpSms";
            case 4:
                return "/api/mibao/vfUpSmsByMob";
            case 5:
                return "/api/user/yd/notLogin/changeMobile/verifyEmergentMobileUpSms";
            case 6:
                return "/api/user/yd/notLogin/changeMobile/verifyNewMobileUpSms";
            default:
                return isEmailAccount() ? "/api/mibao/vfUpSms" : "/api/mibao/yd/verifyUpSmsByUsername";
        }
    }
}
