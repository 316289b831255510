/*
 * Builds and sends the phone registration HTTP requests: register with an SMS code, register by
 * UpSMS, check whether an account exists, and request a registration SMS code. Each call first
 * reports a statistics event. It then stops with URSException 660002 when CommonUtil.hasEmpty
 * flags an argument, builds a POST XRequest, and runs httpClient.execute inside
 * ExtensionUtil.runAfterInit. The SMS request's result passes through a BizCodeHandler before
 * reaching the caller. PhoneRegisterCaptchaCallback.onValidate can call receiveSMSCodeAfterCaptcha
 * a second time with a validate string.
 */
package com.netease.urs.modules.login.manager.register;

import android.app.Activity;

import com.netease.android.extension.func.NFunc0;
import com.netease.android.extension.servicekeeper.master.IServiceKeeperMaster;
import com.netease.nis.captcha.CaptchaConfiguration;
import com.netease.nis.captcha.CaptchaListener;
import com.netease.urs.callback.InternalCallback;
import com.netease.urs.err.URSException;
import com.netease.urs.ext.http.XHttpClient;
import com.netease.urs.ext.http.XRequest;
import com.netease.urs.model.PhoneAccountCheckResult;
import com.netease.urs.model.ReceiveSMSResult;
import com.netease.urs.model.URSConfig;
import com.netease.urs.model.URSPhoneAccount;
import com.netease.urs.modules.AbstractModuleManager;
import com.netease.urs.modules.login.callback.BizCodeHandler;
import com.netease.urs.modules.sdklog.SDKStatisticsBuilder;
import com.netease.urs.utils.CommonUtil;
import com.netease.urs.utils.ExtensionUtil;
import com.netease.urs.utils.Md5Util;

import java.lang.ref.WeakReference;

public class PhoneRegisterManager extends AbstractModuleManager {
    /**
     * These lifecycle hooks are empty because this manager keeps no state of its own to set up or
     * release.
     */
    @Override
    public void onEnable() {

    }

    @Override
    public void onDisable() {

    }

    public PhoneRegisterManager(XHttpClient httpClient, IServiceKeeperMaster serviceKeeperMaster) {
        super(httpClient, serviceKeeperMaster);
    }

    /**
     * Public entry for sending a registration code. It passes a null validate, so the first
     * request carries no captcha result.
     */
    public void receiveSMSCode(final String phone, final WeakReference<Activity> activityRef, final InternalCallback<ReceiveSMSResult> callback, final CaptchaListener captchaListener) {
        receiveSMSCodeAfterCaptcha(phone, activityRef, null, callback, captchaListener);
    }

    public void registerPhoneAccountBySMS(final String phone, final String smsCode, final String password, final InternalCallback<URSPhoneAccount> callback) {
        // The statistics event is reported before the argument check, so calls rejected for empty
        // arguments are still reported.
        SDKStatisticsBuilder.create("START_LOGIN")
                .setLoginType("PhoneRegister").setUsername(phone).putExtra("checkUpSms", Boolean.FALSE)
                .putExtra("", smsCode).report(serviceKeeperMaster);

        // The password is required along with the phone and code. With a null callback, the error
        // is not delivered anywhere.
        if (CommonUtil.hasEmpty(phone, smsCode, password)) {
            if (callback != null) {
                callback.deliverError(URSException.create(660002, "参数不能为空，请传入有效参数！"));
            }
            return;
        }
        // Retries are turned off for this POST. The password goes into the body as the Md5Util
        // digest, not as the raw string.
        final XRequest request = new XRequest().setPath("/uns/sdk/reg/mob/v1/register")
                .setRetryEnabled(false)
                .putJsonBody("smsCode", smsCode)
                .putJsonBody("username", phone)
                .putJsonBody("", Md5Util.md5(password))
                .post();
        // The request is built now but executed only when runAfterInit invokes the NFunc0. The
        // same callback is also handed to runAfterInit.
        ExtensionUtil.runAfterInit(serviceKeeperMaster, callback, new NFunc0() {
            @Override
            public void call() {
                httpClient.execute(request, callback);
            }
        });
    }

    /**
     * Unlike registerPhoneAccountBySMS, no SMS code is taken or sent. The statistics extra
     * checkUpSms is TRUE, and the phone is also reported under phoneNum.
     */
    public void registerPhoneAccountByUpSMS(final String phone, final String password, final InternalCallback<URSPhoneAccount> callback) {
        SDKStatisticsBuilder.create("START_LOGIN")
                .setLoginType("PhoneRegister").setUsername(phone).putExtra("checkUpSms", Boolean.TRUE)
                .putExtra("phoneNum", phone).report(serviceKeeperMaster);

        if (CommonUtil.hasEmpty(phone, password)) {
            if (callback != null) {
                callback.deliverError(URSException.create(660002, "参数不能为空，请传入有效参数！"));
            }
            return;
        }
        // Uses the same body as the SMS registration minus smsCode, posted to the up/register path
        // with retries off.
        final XRequest request = new XRequest().setPath("/uns/sdk/reg/mob/v1/up/register")
                .setRetryEnabled(false)
                .putJsonBody("username", phone)
                .putJsonBody("", Md5Util.md5(password))
                .post();
        ExtensionUtil.runAfterInit(serviceKeeperMaster, callback, new NFunc0() {
            @Override
            public void call() {
                httpClient.execute(request, callback);
            }
        });
    }

    /**
     * Only the phone is required. This is the one request in the class that does not turn retries
     * off.
     */
    public void checkPhoneAccountExist(final String phone, final InternalCallback<PhoneAccountCheckResult> callback) {
        SDKStatisticsBuilder.create("CHECK_PHONE_ACCOUNT_START")
                .setUsername(phone).report(serviceKeeperMaster);

        if (CommonUtil.hasEmpty(phone)) {
            if (callback != null) {
                callback.deliverError(URSException.create(660002, "参数不能为空，请传入有效参数！"));
            }
            return;
        }
        final XRequest request = new XRequest().setPath("")
                .putJsonBody("username", phone)
                .post();
        ExtensionUtil.runAfterInit(serviceKeeperMaster, callback, new NFunc0() {
            @Override
            public void call() {
                httpClient.execute(request, callback);
            }
        });
    }

    /**
     * Package-private so PhoneRegisterCaptchaCallback can call it. Validate is null on the pass
     * from receiveSMSCode and set on the pass from onValidate.
     */
    void receiveSMSCodeAfterCaptcha(final String phone, final WeakReference<Activity> activityRef, final String validate, final InternalCallback<ReceiveSMSResult> callback, final CaptchaListener captchaListener) {
        SDKStatisticsBuilder.create("SEND_SMS_START")
                .setSmsType("3")
                .setUsername(phone).report(serviceKeeperMaster);

        if (CommonUtil.hasEmpty(phone)) {
            if (callback != null) {
                callback.deliverError(URSException.create(660002, "参数不能为空，请传入有效参数！"));
            }
            return;
        }

        // The config is needed for its captcha builder. If ExtensionUtil.getConfig throws, that
        // URSException goes to the callback and nothing is sent.
        URSConfig config;
        try {
            config = ExtensionUtil.getConfig(serviceKeeperMaster);
        } catch (URSException e) {
            if (callback != null) {
                callback.deliverError(e);
            }
            return;
        }

        CaptchaConfiguration.Builder builder = config.getCaptchaConfigBuilder();

        // A new session callback is made on every pass. It captures this manager, the phone and
        // the listener, so a validate string can re-enter this method for the same number.
        final PhoneRegisterCaptchaCallback sessionCallback = new PhoneRegisterCaptchaCallback(this, phone, captchaListener, activityRef, callback);
        // The HTTP result goes to BizCodeHandler rather than straight to callback. BizCodeHandler
        // is given the captcha builder, activity, listener and session callback along with the
        // caller's callback.
        final InternalCallback<ReceiveSMSResult> internalCallback = new BizCodeHandler<ReceiveSMSResult>(serviceKeeperMaster, activityRef, builder, callback, captchaListener, sessionCallback);
        final XRequest request = new XRequest().setPath("")
                .setRetryEnabled(false)
                .putJsonBody("username", phone)
                .post();

        // Only a pass that carries a validate string adds it to the request; the first pass sends
        // the phone alone.
        if (validate != null) {
            request.putStringField("", validate);
        }

        // The caller's callback, not internalCallback, is the one given to runAfterInit, while
        // execute reports to internalCallback.
        ExtensionUtil.runAfterInit(serviceKeeperMaster, callback, new NFunc0() {
            @Override
            public void call() {
                httpClient.execute(request, internalCallback);
            }
        });

    }
}
