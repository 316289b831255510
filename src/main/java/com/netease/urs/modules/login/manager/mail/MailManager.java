/*
 * Runs mail password login and its follow-up SMS checks. Each public method reports a start
 * statistic, checks its inputs and delivers error 660002 when they are empty. It then builds a
 * POST request and sends it from a function passed to ExtensionUtil.runAfterInit. Login wraps the
 * caller's callback in a BizCodeHandler together with a MailCaptchaCallback, so a captcha
 * challenge can lead back into loginByMailInternal with a validate value. Unless the caller marks
 * the password as already encrypted, encryptPassword turns it into an MD5 hash before it is sent.
 */
package com.netease.urs.modules.login.manager.mail;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.android.extension.func.NFunc0;
import com.netease.android.extension.servicekeeper.master.IServiceKeeperMaster;
import com.netease.nis.captcha.CaptchaConfiguration;
import com.netease.nis.captcha.CaptchaListener;
import com.netease.urs.callback.InternalCallback;
import com.netease.urs.err.URSException;
import com.netease.urs.ext.http.XHttpClient;
import com.netease.urs.ext.http.XRequest;
import com.netease.urs.model.MailAccount;
import com.netease.urs.model.ReceiveSMSResult;
import com.netease.urs.model.URSConfig;
import com.netease.urs.modules.AbstractModuleManager;
import com.netease.urs.modules.login.callback.BizCodeHandler;
import com.netease.urs.modules.sdklog.SDKStatisticsBuilder;
import com.netease.urs.utils.CommonUtil;
import com.netease.urs.utils.ExtensionUtil;
import com.netease.urs.utils.Md5Util;

import java.lang.ref.WeakReference;

public class MailManager extends AbstractModuleManager {

    /**
     * Lists the mail hosts whose passwords are hashed at full length; see encryptPassword.
     */
    private static final String[] domainWhitelist = new String[] { "", "", "" };

    public MailManager(XHttpClient httpClient, IServiceKeeperMaster serviceKeeperMaster) {
        super(httpClient, serviceKeeperMaster);
    }

    @Override
    public void onEnable() {
    }

    @Override
    public void onDisable() {
    }

    public void loginByMail(String account, String password, boolean encryptedPassword, WeakReference<Activity> activityRef,
                            InternalCallback<MailAccount> callback, CaptchaListener listener) {
        // A first attempt carries no validate value; the captcha retry path supplies one later.
        loginByMailInternal(account, password, encryptedPassword, activityRef, null, callback, listener);
    }

    public void receiveMailCheckSMS(final String ticket, InternalCallback<ReceiveSMSResult> callback) {
        SDKStatisticsBuilder.create("SEND_SMS_START").type("2").put("ticket", ticket).report(serviceKeeperMaster);
        // A ticket that CommonUtil.hasEmpty flags stops the call here, before any request is
        // built. With a null callback the method returns silently.
        if (CommonUtil.hasEmpty(new Object[]{ticket})) {
            if (callback != null) {
                callback.deliverError(URSException.create(660002, ""));
            }
            return;
        }
        final XRequest request = new XRequest()
                .setPath("/uns/sdk/login/mail/pwd/v1/send")
                .setRetryEnabled(false)
                .putJsonBody("ticket", ticket)
                .post();
        ExtensionUtil.runAfterInit(serviceKeeperMaster, callback, new NFunc0() {
            @Override
            public void call() {
                httpClient.execute(request, callback);
            }
        });
    }

    public void verifyMailSMS(final String ticket, final boolean checkUpSms, final String accountNo, final InternalCallback<Object> callback) {
        SDKStatisticsBuilder.create("SECONDARY_CERTIFICATION_START").put("checkUpSms", checkUpSms).put("ticket", ticket).put("", accountNo).report(serviceKeeperMaster);
        // The ticket is always required, but accountNo is required only when checkUpSms is false.
        // For example, checkUpSms true with an empty accountNo passes, while false with an empty
        // accountNo fails with 660002.
        if (TextUtils.isEmpty(ticket) || (!checkUpSms && TextUtils.isEmpty(accountNo))) {
            if (callback != null) {
                callback.deliverError(URSException.create(660002, "参数不能为空，请传入有效参数！"));
            }
            return;
        }
        // Both the flag and the ticket go in the JSON body, and accountNo is sent under the
        // verifyCode key.
        final XRequest request = new XRequest().setPath("/uns/sdk/login/mail/pwd/v1/verify")
                .putJsonBody("checkUpSms", checkUpSms)
                .putJsonBody("ticket", ticket)
                .putJsonBody("verifyCode", accountNo)
                .post();
        ExtensionUtil.runAfterInit(serviceKeeperMaster, callback, new NFunc0() {
            @Override
            public void call() {
                httpClient.execute(request, callback);
            }
        });
    }

    /**
     * This method serves both first attempts and captcha retries, and validate is null when it is
     * reached through loginByMail. Each call, retries included, reports a new START_LOGIN
     * statistic.
     */
    void loginByMailInternal(final String account, final String password,
                             boolean encryptedPassword,
                             WeakReference<Activity> activityRef,
                             String validate,
                             InternalCallback<MailAccount> mailCallback, CaptchaListener listener) {
        SDKStatisticsBuilder.create("START_LOGIN").loginType("EmailPwd").account(account).put("", encryptedPassword).report(serviceKeeperMaster);
        if (CommonUtil.hasEmpty(new Object[]{account, password})) {
            if (mailCallback != null) {
                mailCallback.deliverError(URSException.create(660002, "邮箱、密码不能为空"));
            }
            return;
        }
        URSConfig config;
        // If the config lookup fails, the error goes straight to the caller's callback. The
        // captcha builder used below comes from this config, so nothing is sent without it.
        try {
            config = ExtensionUtil.getConfig(serviceKeeperMaster);
        } catch (URSException e) {
            mailCallback.deliverError(e);
            return;
        }
        CaptchaConfiguration.Builder builder = config.getCaptchaConfigBuilder();
        // The captcha callback holds these same inputs, so a retry resends the same account,
        // password and encryption flag. BizCodeHandler receives the builder, the listener and this
        // captcha callback, and wraps the caller's callback.
        MailCaptchaCallback captchaCallback = new MailCaptchaCallback(this, account, password, encryptedPassword, listener, activityRef, mailCallback);
        final InternalCallback<MailAccount> callback = new BizCodeHandler<>(serviceKeeperMaster, activityRef, builder, mailCallback, listener, captchaCallback);
        // The password field carries the given value when encryptedPassword is true, and otherwise
        // the encryptPassword hash. Retry is disabled for this request.
        final XRequest request = new XRequest()
                .setPath("/uns/sdk/login/mail/pwd/v1/login")
                .setRetryEnabled(false)
                .putJsonBody("username", account)
                .putJsonBody("", encryptedPassword ? password : encryptPassword(account, password))
                .post();
        // The validate value is added as a string field only on a captcha retry; a first attempt
        // sends none.
        if (validate != null) {
            request.putStringField("", validate);
        }
        // runAfterInit receives the caller's original mailCallback, while the send uses the
        // wrapped callback, so the server's answer passes through BizCodeHandler first.
        ExtensionUtil.runAfterInit(serviceKeeperMaster, mailCallback, new NFunc0() {
            @Override
            public void call() {
                httpClient.execute(request, callback);
            }
        });
    }

    // Passwords longer than 16 characters are cut to 16 before hashing, unless the mail domain is listed.
    private String encryptPassword(String account, String password) {
        int extra = 0;
        // The password is left whole when the account or password is empty, when the password has
        // 16 characters or fewer, or when the account has no @.
        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password) && password.length() > 16) {
            // The extra variable holds the index of the last @.
            extra = account.lastIndexOf("@");
            if (extra != -1) {
                String hostname = account.substring(extra + 1);
                if (!CommonUtil.containsObject(hostname, domainWhitelist)) {
                    password = password.substring(0, 16);
                }
            }
        }
        // Every path ends in Md5Util.md5, so on this path the request carries a digest rather than
        // the password text.
        return Md5Util.md5(password);
    }
}
