/*
 * Public entry point of the SDK: extends the modular SDK base and supplies its module list and
 * configuration module. It implements URSApi by forwarding each call to a URSApiImpl, created on
 * first use from the service keeper master. On launch it publishes itself in the service keeper
 * under the basic SDK instance key, and on shutdown it removes that entry if registration worked.
 * clearAppId and getAppIdFromCache also submit a statistics event. Overloads without @Override
 * fill in null for the CaptchaListener, and false for withCaptcha where present.
 */
package com.netease.urs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.netease.android.extension.func.NFunc0R;
import com.netease.android.extension.modular.SDKLaunchMode;
import com.netease.android.extension.modular.SDKModule;
import com.netease.android.extension.modular.base.AbstractSDKInstance;
import com.netease.android.extension.modular.base.SDKConfigurationModule;
import com.netease.android.extension.servicekeeper.controller.IServiceKeeperController;
import com.netease.android.extension.servicekeeper.error.SDKServiceKeeperException;
import com.netease.android.extension.servicekeeper.master.IServiceKeeperMaster;
import com.netease.android.extension.servicekeeper.service.proxy.ProxyService;
import com.netease.android.extension.usage.NLazy;
import com.netease.nis.captcha.CaptchaListener;
import com.netease.urs.err.URSException;
import com.netease.urs.export.URSCallback;
import com.netease.urs.model.CheckTokenResult;
import com.netease.urs.model.LoginResult;
import com.netease.urs.model.MailAccount;
import com.netease.urs.model.OAuthToken;
import com.netease.urs.model.PhoneAccountCheckResult;
import com.netease.urs.model.ReceiveSMSResult;
import com.netease.urs.model.Token2Ticket;
import com.netease.urs.model.URSConfig;
import com.netease.urs.model.URSPhoneAccount;
import com.netease.urs.modules.config.ConfigurationModule;
import com.netease.urs.modules.device.DeviceModule;
import com.netease.urs.modules.http.HttpExecutorModule;
import com.netease.urs.modules.login.LoginModule;
import com.netease.urs.modules.login.auth.AuthChannel;
import com.netease.urs.modules.login.auth.AuthConfig;
import com.netease.urs.modules.login.manager.onepass.OperatorType;
import com.netease.urs.modules.migration.DataMigrationModule;
import com.netease.urs.modules.networkstatus.NetworkStatusModule;
import com.netease.urs.modules.sdkinit.SDKInitModule;
import com.netease.urs.modules.sdklog.SDKLogModule;
import com.netease.urs.modules.sdklog.SDKStatisticsBuilder;
import com.netease.urs.modules.security.SecurityModule;
import com.netease.urs.utils.LogcatUtils;

import java.util.List;

public class URSInstance extends AbstractSDKInstance<URSConfig>
        implements URSApi {

    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0.0";

    /**
     * Handle returned by the launch-time registration. It stays null when register throws, which
     * is why onSDKShutdown checks it before unregistering.
     */
    private ProxyService<?> instanceProxy;

    /**
     * The factory runs inside get(), not when URSInstance is constructed, and reads
     * getServiceKeeperMaster() at that moment. Every API method below obtains the implementation
     * through get().
     */
    private final NLazy<URSApi> apiLazy = new NLazy<URSApi>(new NFunc0R<URSApi>() {
        @Override
        public URSApi call() {
            // URSApi的实现
            return new URSApiImpl(URSInstance.this.getServiceKeeperMaster());
        }
    });

    /**
     * The two constructors differ only in the fourth argument: an optional controller here, a
     * required master in the next one. Both pass everything to the base class unchanged.
     */
    public URSInstance(@NonNull Context context, @NonNull URSConfig config, @Nullable IServiceKeeperMaster masterWatcher, @Nullable IServiceKeeperController serviceKeeperController) {
        super(context, config, masterWatcher, serviceKeeperController);
    }

    public URSInstance(@NonNull Context context, @NonNull URSConfig config, @Nullable IServiceKeeperMaster masterWatcher, @NonNull IServiceKeeperMaster serviceKeeperMaster) {
        super(context, config, masterWatcher, serviceKeeperMaster);
    }

    @Override
    public void onSDKLaunch(SDKLaunchMode mode) {
        // The base launch step runs before this instance is registered.
        super.onSDKLaunch(mode);
        try {
            // Publishes this object under basicSdkInstanceSuid; the returned proxy is kept so
            // shutdown can unregister exactly this entry.
            instanceProxy = getServiceKeeperMaster().register(
                    new ProxyService<AbstractSDKInstance<URSConfig>>(
                            ServiceController.Service
                                    .basicSdkInstanceSuid, this));
        } catch (SDKServiceKeeperException e) {
            // A registration failure is only logged; instanceProxy stays null and launch goes on
            // without the instance entry.
            LogcatUtils.e("[URSInstance]onSDKLaunch, register SUID__BASIC_SDK_INSTANCE service, error: ", e);
        }

    }

    @Override
    public void onSDKStart(SDKLaunchMode mode) {
        super.onSDKStart(mode);

    }

    @Override
    public void onSDKShutdown(SDKLaunchMode mode) {
        super.onSDKShutdown(mode);

        if (instanceProxy != null) {
            // instanceProxy is not reset here, so it still holds the handle after shutdown.
            getServiceKeeperMaster().unregister(instanceProxy);
        }
    }


    @Override
    public void registerModules(@NonNull List<SDKModule<URSConfig>> modules) {
        // Fills the list handed in by the base class in place; the base class receives the modules
        // in this order, HTTP executor first and login last.
        modules.add(new HttpExecutorModule());
        modules.add(new NetworkStatusModule());
        modules.add(new SecurityModule());
        modules.add(new DataMigrationModule());
        modules.add(new DeviceModule());
        modules.add(new SDKLogModule());
        modules.add(new SDKInitModule());
        modules.add(new LoginModule());
    }

    @NonNull
    @Override
    protected SDKConfigurationModule<URSConfig> createConfigurationModule() {
        // Provided separately from registerModules, and declared @NonNull, so it must return an
        // instance.
        return new ConfigurationModule();
    }


    @Override
    public void clearAppId() {
        // 上报接口调用埋点
        SDKStatisticsBuilder.create("API_CLEAR_APPID").submit(getServiceKeeperMaster());

        apiLazy.get().clearAppId();
    }

    @Override
    public String getAppIdFromCache() {
        // The value is read first so it can be attached to the statistics event; whatever came
        // back, null included, goes into the event and is then returned unchanged.
        String appId = apiLazy.get().getAppIdFromCache();

        // 上报接口调用埋点，附带读取到的appId
        SDKStatisticsBuilder
                .create("API_GET_APPID_FROM_CACHE")
                .put("appId", appId)
                .submit(getServiceKeeperMaster());

        return appId;
    }

    @Override
    public String getDeviceIdFromCache() {
        return apiLazy.get().getDeviceIdFromCache();
    }

    @Deprecated
    @Override
    public void updateBusinessId(String businessId) throws URSException {
        // Any URSException from the implementation propagates to the caller.
        apiLazy.get().updateBusinessId(businessId);
    }

    @Deprecated
    @Override
    public void setUpAuthConfigs(List<AuthConfig> authConfigs) throws URSException {
        // Takes the internal AuthConfig imported from modules.login.auth, the type the public
        // configs' convert() returns, not com.netease.oauth.expose.AuthConfig.
        apiLazy.get().setUpAuthConfigs(authConfigs);
    }

    @Override
    public void setMinCallInterval(long minInterval) {
        // From here on, almost every method is a single forward to the same implementation
        // instance; arguments, callbacks, return values and exceptions pass through untouched.
        apiLazy.get().setMinCallInterval(minInterval);
    }

    @Override
    @Deprecated
    public void ensureInit(URSCallback<String> callback) {
        apiLazy.get().ensureInit(callback);
    }

    @Override
    public boolean isInited() {
        return apiLazy.get().isInited();
    }

    @Override
    public void checkPhoneAccountExist(String phoneNumber, URSCallback<PhoneAccountCheckResult> accountCallback) {
        apiLazy.get().checkPhoneAccountExist(phoneNumber, accountCallback);
    }

    public void receiveSMSCode(String mobile, Activity activity, URSCallback<ReceiveSMSResult> callback) {
        this.receiveSMSCode(mobile, activity, callback, null);
    }

    @Override
    public void receiveSMSCode(String mobile, final Activity activity, final URSCallback<ReceiveSMSResult> callback, CaptchaListener captchaListener) {
        apiLazy.get().receiveSMSCode(mobile, activity, callback, captchaListener);
    }

    public void receivePhoneAccountRegisterSMSCode(String phone, Activity activity, URSCallback<ReceiveSMSResult> callback) {
        // Same shape: null CaptchaListener, then the full form.
        this.receivePhoneAccountRegisterSMSCode(phone, activity, callback, null);
    }

    @Override
    public void receivePhoneAccountRegisterSMSCode(String phone, Activity activity, URSCallback<ReceiveSMSResult> callback, CaptchaListener captchaListener) {
        apiLazy.get().receivePhoneAccountRegisterSMSCode(phone, activity, callback, captchaListener);
    }

    public void loginByPhoneNum(String accountName, String password, Activity activity, URSCallback<URSPhoneAccount> callback) {
        // Shorthand that fixes withCaptcha to false and captchaListener to null before calling the
        // six-argument form.
        this.loginByPhoneNum(accountName, password, false, activity, callback, null);
    }

    @Override
    public void loginByPhoneNum(String accountName, String password, boolean withCaptcha, Activity activity, URSCallback<URSPhoneAccount> callback, CaptchaListener captchaListener) {
        apiLazy.get().loginByPhoneNum(accountName, password, withCaptcha, activity, callback, captchaListener);
    }

    @Override
    public void loginBySMS(String accountName, String smsCode, URSCallback<URSPhoneAccount> callback) {
        apiLazy.get().loginBySMS(accountName, smsCode, callback);
    }

    @Override
    public void getMobileSecureCenterUrl(String appId, String businessId, URSCallback<String> callback) {
        apiLazy.get().getMobileSecureCenterUrl(appId, businessId, callback);
    }

    @Override
    public void getWebLoginUrl(String appId, String token, String businessId, String from, URSCallback<Token2Ticket> callback) {
        apiLazy.get().getWebLoginUrl(appId, token, businessId, from, callback);
    }

    @Override
    public void requestTicketByToken(String token, URSCallback<Token2Ticket> callback) {
        apiLazy.get().requestTicketByToken(token, callback);
    }

    @Override
    public void loginByUpSMS(String accountName, URSCallback<URSPhoneAccount> callback) {
        apiLazy.get().loginByUpSMS(accountName, callback);
    }

    @Override
    public void registerPhoneAccountBySMS(String phone, String password, String code, URSCallback<URSPhoneAccount> callback) {
        apiLazy.get().registerPhoneAccountBySMS(phone, password, code, callback);
    }

    @Override
    public void registerPhoneAccountByUpSMS(String phone, String password, URSCallback<URSPhoneAccount> callback) {
        apiLazy.get().registerPhoneAccountByUpSMS(phone, password, callback);
    }

    @Override
    public boolean isPreLoginResultValid() {
        return apiLazy.get().isPreLoginResultValid();
    }

    @Override
    public OperatorType getOperatorType(Context context) {
        // The caller's Context is passed through as is.
        return apiLazy.get().getOperatorType(context);
    }

    @Override
    public void loginByOnePass(URSCallback<URSPhoneAccount> accountCallback) {
        apiLazy.get().loginByOnePass(accountCallback);
    }

    @Override
    public void requestPhoneNum(URSCallback<String> callback) {
        apiLazy.get().requestPhoneNum(callback);
    }

    @Override
    public LoginResult getLoginResult() {
        return apiLazy.get().getLoginResult();
    }

    @Override
    public void logout(String token, URSCallback<Object> callback) {
        apiLazy.get().logout(token, callback);
    }


    @Override
    public void checkToken(String token, URSCallback<CheckTokenResult> callback) {
        apiLazy.get().checkToken(token, callback);
    }

    @Override
    public void loginByMail(String accountName, String password, Activity activity, URSCallback<MailAccount> accountCallback) {
        // Unlike the phone shorthand, this four-argument mail login is part of URSApi and goes
        // straight to the implementation, not to the six-argument form here.
        apiLazy.get().loginByMail(accountName, password, activity, accountCallback);
    }

    @Override
    public void loginByMail(String accountName, String password, boolean withCaptcha, Activity activity, URSCallback<MailAccount> accountCallback, CaptchaListener captchaListener) {
        apiLazy.get().loginByMail(accountName, password, withCaptcha, activity, accountCallback, captchaListener);
    }

    @Override
    public void receiveMailCheckSMS(String mail, final URSCallback<ReceiveSMSResult> callback) {
        apiLazy.get().receiveMailCheckSMS(mail, callback);
    }

    @Override
    public void loginMailBySMS(String mail, String smsCode, URSCallback<Object> accountCallback) {
        apiLazy.get().loginMailBySMS(mail, smsCode, accountCallback);
    }

    @Override
    public void loginMailByUpSMS(String mail, URSCallback<Object> accountCallback) {
        apiLazy.get().loginMailByUpSMS(mail, accountCallback);
    }

    @Override
    public void loginByWeiboOauth(Activity activity, URSCallback<OAuthToken> ursCallback, String... businessIds) {
        // businessIds arrives as an array; a call with no ids passes an empty array. The other
        // three OAuth logins below forward the same way.
        apiLazy.get().loginByWeiboOauth(activity, ursCallback, businessIds);
    }

    @Override
    public void loginByQQOauth(Activity activity, URSCallback<OAuthToken> ursCallback, String... businessIds) {
        apiLazy.get().loginByQQOauth(activity, ursCallback, businessIds);
    }

    @Override
    public void loginByAliPayOauth(Activity activity, URSCallback<OAuthToken> ursCallback, String... businessIds) {
        apiLazy.get().loginByAliPayOauth(activity, ursCallback, businessIds);
    }

    @Override
    public void loginByWechatOauth(Activity activity, URSCallback<OAuthToken> ursCallback, String... businessIds) {
        apiLazy.get().loginByWechatOauth(activity, ursCallback, businessIds);
    }

    @Override
    public void loginByQRCode(String uuid, String businessId, URSCallback<LoginResult> ursCallback) {
        apiLazy.get().loginByQRCode(uuid, businessId, ursCallback);
    }

    @Override
    public void loginByQRCodeForMail(String uuid, String businessId, URSCallback<LoginResult> ursCallback) {
        apiLazy.get().loginByQRCodeForMail(uuid, businessId, ursCallback);
    }

    @Override
    public void checkQRCode(String uuid, String businessId, URSCallback<LoginResult> ursCallback) {
        apiLazy.get().checkQRCode(uuid, businessId, ursCallback);
    }

    @Override
    public void checkQRCodeForMail(String uuid, String businessId, URSCallback<LoginResult> ursCallback) {
        apiLazy.get().checkQRCodeForMail(uuid, businessId, ursCallback);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Activity results are forwarded unchanged. The next overload lets the caller name the
        // channel, using the AuthChannel imported from modules.login.auth rather than the enum
        // nested in com.netease.oauth.expose.AuthConfig.
        apiLazy.get().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onActivityResult(AuthChannel authChannel, int requestCode, int resultCode, Intent data) {
        apiLazy.get().onActivityResult(authChannel, requestCode, resultCode, data);
    }

    @Override
    public void authLogout(AuthChannel authChannel) {
        // Channel-specific logout; the no-argument form below forwards with no channel.
        apiLazy.get().authLogout(authChannel);
    }

    @Override
    public void authLogout() {
        apiLazy.get().authLogout();
    }


    // ================================ 埋点上报 ================================

    @Override
    public void uploadImmediately() {
        // Forwarded without submitting a statistics event of its own, unlike clearAppId.
        apiLazy.get().uploadImmediately();
    }

}
