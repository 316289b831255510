/*
 * Declares the mail login operations. These are password login, with or without an encryption flag
 * and captcha listener, and the SMS steps that follow it. Each operation reports through a
 * URSCallback.
 */
package com.netease.urs.modules.login.manager.mail;

import android.app.Activity;

import com.netease.nis.captcha.CaptchaListener;
import com.netease.urs.export.URSCallback;
import com.netease.urs.model.MailAccount;
import com.netease.urs.model.ReceiveSMSResult;

/**
 * Every method returns void, so callers get results and errors only through the callback argument.
 */
public interface IMailLoginApi {

    /**
     * 登录接口(邮箱密码登录)
     *
     * @param encryptedPassword true:已加密  false:未加密
     */
    void loginByMail(String account, String password, boolean encryptedPassword, Activity activity, URSCallback<MailAccount> usrCallback, CaptchaListener listener);

    /**
     * 登录接口(邮箱密码登录)
     */
    void loginByMail(String account, String password, Activity activity, URSCallback<MailAccount> usrCallback);

    /**
     * 邮箱密码上行短信 校验
     */
    void receiveMailCheckSMS(String ticket, URSCallback<ReceiveSMSResult> usrCallback);

    /**
     * 手机短信上行校验
     */
    void loginMailByUpSMS(String account, URSCallback<Object> usrCallback);

    /**
     * 二次验证短信接收
     */
    void loginMailBySMS(String account, String phone, URSCallback<Object> usrCallback);

}
