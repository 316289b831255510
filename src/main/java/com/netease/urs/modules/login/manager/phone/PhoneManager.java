/*
 * Sends a phone-number and password login request after reporting a start event, rejecting empty
 * input and reading the SDK config. The response goes through a business-code handler that can
 * start a captcha. When the captcha succeeds, PhoneCaptchaCallback calls loginByPhone again with
 * the same credentials and the captcha result, which is added as a header. The request itself is
 * sent through runAfterInit.
 */
package com.netease.urs.modules.login.manager.phone;

import android.app.Activity;

import com.netease.android.extension.func.NFunc0;
import com.netease.android.extension.servicekeeper.master.IServiceKeeperMaster;
import com.netease.nis.captcha.CaptchaConfiguration;
import com.netease.nis.captcha.CaptchaListener;
import com.netease.urs.callback.InternalCallback;
import com.netease.urs.err.URSException;
import com.netease.urs.ext.http.XHttpClient;
import com.netease.urs.ext.http.XRequest;
import com.netease.urs.model.URSConfig;
import com.netease.urs.model.URSPhoneAccount;
import com.netease.urs.modules.AbstractModuleManager;
import com.netease.urs.modules.login.callback.BizCodeHandler;
import com.netease.urs.modules.sdklog.SDKStatisticsBuilder;
import com.netease.urs.utils.CommonUtil;
import com.netease.urs.utils.ExtensionUtil;
import com.netease.urs.utils.Md5Util;

import java.lang.ref.WeakReference;

public class PhoneManager extends AbstractModuleManager {


    public PhoneManager(XHttpClient httpClient, IServiceKeeperMaster serviceKeeperMaster) {
        super(httpClient, serviceKeeperMaster);

    }

    /**
     * 手机号登录
     *
     * @param phoneNum         手机号
     * @param password         密码
     * @param passwordEncoded  密码是否已加密，为false时将对密码进行MD5后提交
     * @param weakRefActivity  用于进行登录验证的Activity弱引用
     * @param externalCallback 登录回调
     * @param captchaListener  行为验证码监听器
     */
    public void loginByPhonePwd(String phoneNum,
                                String password,
                                boolean passwordEncoded,
                                WeakReference<Activity> weakRefActivity,
                                final InternalCallback<URSPhoneAccount> externalCallback,
                                final CaptchaListener captchaListener) {
        // A null validate marks the first attempt, so no captcha header is sent.
        loginByPhone(phoneNum, password, passwordEncoded, weakRefActivity, null, externalCallback, captchaListener);
    }

    void loginByPhone(String phoneNum,
                      final String password,
                      final boolean passwordEncoded,
                      final WeakReference<Activity> weakRefActivity,
                      final String validate,
                      final InternalCallback<URSPhoneAccount> externalCallback,
                      final CaptchaListener captchaListener) {
        // 开始统计 登录行为
        SDKStatisticsBuilder.create("START_LOGIN")
                .setLoginType("PhonePwd")
                .setAccount(phoneNum)
                .addParam("", passwordEncoded)
                .report(serviceKeeperMaster);

        // 检验参数不为空
        if (CommonUtil.hasEmpty(phoneNum, password)) {
            // A null callback is allowed here, and the empty input is then just ignored.
            if (externalCallback != null) {
                externalCallback.deliverError(URSException.create(660002, "参数不能为空，请传入有效参数！"));
            }
            return;
        }

        // 获取配置
        URSConfig ursConfig;
        try {
            ursConfig = ExtensionUtil.getConfig(serviceKeeperMaster);
        } catch (URSException e) {
            externalCallback.deliverError(e);
            return;
        }
        CaptchaConfiguration.Builder captchaBuilder = ursConfig.getCaptchaConfigBuilder();
        // Captures this call's arguments so the captcha path can repeat the login with a validate
        // value.
        final PhoneCaptchaCallback biCallback = new PhoneCaptchaCallback(this, phoneNum, password, passwordEncoded, captchaListener, weakRefActivity, externalCallback);
        // This is the response handler for the request, and it receives the captcha configuration
        // and biCallback alongside the caller's callback and listener.
        final InternalCallback uriCallback = new BizCodeHandler<>(serviceKeeperMaster, weakRefActivity, captchaBuilder, externalCallback, captchaListener, biCallback);

        // Retries are off for this request. With passwordEncoded false the password is sent as its
        // MD5 hash, otherwise it is sent unchanged.
        final XRequest xRequest = new XRequest()
                .setPath("")
                .setRetryEnabled(false)
                .putJsonBody("username", phoneNum)
                .putJsonBody(
                        "",
                        passwordEncoded ? password : Md5Util.md5(password))
                .post();

        // Only the retry from PhoneCaptchaCallback passes a non-null validate.
        if (validate != null) {
            // 附加行为验证码结果
            xRequest.putHeader("", validate);
        }

        // The request runs inside runAfterInit, which is also given externalCallback, instead of
        // being sent directly.
        ExtensionUtil.runAfterInit(serviceKeeperMaster, externalCallback, new NFunc0() {
            @Override
            public void call() {
                httpClient.execute(xRequest, uriCallback);
            }
        });
    }

    /**
     * No enable or disable work is needed, since this class holds no fields of its own.
     */
    @Override
    public void onEnable() {

    }

    @Override
    public void onDisable() {

    }
}
