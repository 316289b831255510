/*
 * Builds and sends the SMS login HTTP requests: log in with a received code, log in by UpSMS
 * through a check call, and send a login code. Each call reports a statistics event and stops with
 * URSException 660002 when CommonUtil.hasEmpty flags an argument. It then posts an XRequest with
 * retries off through httpClient.execute inside ExtensionUtil.runAfterInit. Sending a code runs
 * through receiveSMSCodeAfterCaptcha, whose result passes through a BizCodeHandler.
 * SMSCaptchaCallback.onValidate calls that method again with a validate string.
 */
package com.netease.urs.modules.login.manager.sms;

import android.app.Activity;

import com.netease.android.extension.func.NFunc0;
import com.netease.android.extension.servicekeeper.master.IServiceKeeperMaster;
import com.netease.nis.captcha.CaptchaConfiguration;
import com.netease.nis.captcha.CaptchaListener;
import com.netease.urs.callback.InternalCallback;
import com.netease.urs.err.URSException;
import com.netease.urs.ext.http.XHttpClient;
import com.netease.urs.ext.http.XRequest;
import com.netease.urs.model.ReceiveSMSResult;
import com.netease.urs.model.URSConfig;
import com.netease.urs.model.URSPhoneAccount;
import com.netease.urs.modules.AbstractModuleManager;
import com.netease.urs.modules.login.callback.BizCodeHandler;
import com.netease.urs.modules.sdklog.SDKStatisticsBuilder;
import com.netease.urs.utils.CommonUtil;
import com.netease.urs.utils.ExtensionUtil;

import java.lang.ref.WeakReference;

public class SMSManager extends AbstractModuleManager {
    /**
     * There is no setup or teardown because the manager keeps no state of its own.
     */
    @Override
    public void onEnable() {

    }

    @Override
    public void onDisable() {

    }

    public SMSManager(XHttpClient httpClient, IServiceKeeperMaster serviceKeeperMaster) {
        super(httpClient, serviceKeeperMaster);
    }

    /**
     * Entry point for sending a login code; the null validate marks the first pass.
     */
    public void receiveSMSCode(final String phone, final WeakReference<Activity> activityRef, final InternalCallback<ReceiveSMSResult> callback, final CaptchaListener captchaListener) {
        receiveSMSCodeAfterCaptcha(phone, activityRef, null, callback, captchaListener);
    }

    /**
     * The statistics event goes out before the empty check, so rejected calls are reported too.
     */
    public void loginBySMS(final String phone, final String smsCode, final InternalCallback<URSPhoneAccount> callback) {
        SDKStatisticsBuilder.create("START_LOGIN")
                .setLoginType("PhoneSMS").setUsername(phone).putExtra("checkUpSms", Boolean.FALSE)
                .putExtra("", smsCode).report(serviceKeeperMaster);

        // Both phone and code are required. With a null callback, the error is dropped.
        if (CommonUtil.hasEmpty(phone, smsCode)) {
            if (callback != null) {
                callback.deliverError(URSException.create(660002, "参数不能为空，请传入有效参数！"));
            }
            return;
        }
        final XRequest request = new XRequest().setPath("/uns/sdk/login/mob/sms/v1/login")
                .setRetryEnabled(false)
                .putJsonBody("username", phone)
                .putJsonBody("smsCode", smsCode)
                .post();
        // The request exists before this point but is executed only when runAfterInit calls the
        // NFunc0.
        ExtensionUtil.runAfterInit(serviceKeeperMaster, callback, new NFunc0() {
            @Override
            public void call() {
                httpClient.execute(request, callback);
            }
        });
    }

    /**
     * Needs only the phone. It posts to the check path rather than the login path and reports
     * UP_SMS_CHECK_START instead of START_LOGIN.
     */
    public void loginByUpSMS(final String phone, final InternalCallback<URSPhoneAccount> callback) {
        SDKStatisticsBuilder.create("UP_SMS_CHECK_START")
                .setUsername(phone).putExtra("checkUpSms", Boolean.TRUE).report(serviceKeeperMaster);

        if (CommonUtil.hasEmpty(phone)) {
            if (callback != null) {
                callback.deliverError(URSException.create(660002, "参数不能为空，请传入有效参数！"));
            }
            return;
        }
        final XRequest request = new XRequest().setPath("/uns/sdk/login/mob/sms/v1/check")
                .setRetryEnabled(false)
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
     * Package-private for SMSCaptchaCallback. It follows the same steps as PhoneRegisterManager's
     * version but uses a different send path and reports SMS type "1" instead of "3".
     */
    void receiveSMSCodeAfterCaptcha(final String phone, final WeakReference<Activity> activityRef, final String validate, final InternalCallback<ReceiveSMSResult> callback, final CaptchaListener captchaListener) {
        SDKStatisticsBuilder.create("SEND_SMS_START")
                .setUsername(phone).setSmsType("1").report(serviceKeeperMaster);

        if (CommonUtil.hasEmpty(phone)) {
            if (callback != null) {
                callback.deliverError(URSException.create(660002, "参数不能为空，请传入有效参数！"));
            }
            return;
        }


        // If the config cannot be obtained, its URSException is delivered to the callback and no
        // request is made.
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


        // The session callback is recreated on every pass and holds this manager only weakly, so a
        // validate string can re-enter this method for the same phone.
        final SMSCaptchaCallback sessionCallback = new SMSCaptchaCallback(this, phone, captchaListener, activityRef, callback);
        // BizCodeHandler sits between the HTTP result and the caller. It is given the captcha
        // builder, activity, listener and session callback.
        final InternalCallback<ReceiveSMSResult> internalCallback = new BizCodeHandler<ReceiveSMSResult>(serviceKeeperMaster, activityRef, builder, callback, captchaListener, sessionCallback);
        final XRequest request = new XRequest().setPath("/uns/sdk/login/mob/sms/v1/send")
                .setRetryEnabled(false)
                .putJsonBody("username", phone)
                .post();

        // The validate string is attached only on a pass that came with one, such as from
        // onValidate.
        if (validate != null) {
            request.putStringField("", validate);
        }

        // runAfterInit gets the caller's callback, while execute reports to internalCallback.
        ExtensionUtil.runAfterInit(serviceKeeperMaster, callback, new NFunc0() {
            @Override
            public void call() {
                httpClient.execute(request, internalCallback);
            }
        });
    }
}
