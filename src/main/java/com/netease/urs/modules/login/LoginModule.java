/*
 * Exposes the login SDK's operations as one module: mail and phone password login, SMS and
 * uplink-SMS login, one-pass, QR code, token exchange, third-party OAuth, phone registration and
 * logout. At module launch it builds one shared HTTP client and a set of per-flow managers, and
 * each public call is delegated to one of them. Most calls wrap the caller's URSCallback in a
 * LoginResultNotifyCallback subclass that forwards the outcome and also reports a statistics event
 * through the service keeper. A LoginResult observable service feeds a subscriber that keeps an
 * in-memory LoginResult and its preference entries in step, and getLoginResult reads that cache.
 * onPreModuleLaunch must run before the other methods, because it creates every manager.
 */
package com.netease.urs.modules.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.netease.android.extension.modular.AbstractSDKModule;
import com.netease.android.extension.modular.SDKLaunchMode;
import com.netease.android.extension.modular.SDKModule;
import com.netease.android.extension.modular.base.AbstractSDKInstance;
import com.netease.android.extension.servicekeeper.master.IServiceKeeperMaster;
import com.netease.android.extension.servicekeeper.service.IServiceTick;
import com.netease.android.extension.servicekeeper.service.observable.DefaultObservableService;
import com.netease.android.extension.servicekeeper.service.observable.IObservableService;
import com.netease.android.extension.servicekeeper.service.observable.subscriber.DefaultServiceSubscriber;
import com.netease.android.extension.servicekeeper.service.proxy.ProxyServiceUniqueId;
import com.netease.nis.captcha.CaptchaListener;
import com.netease.urs.ServiceController;
import com.netease.urs.constants.SpKey;
import com.netease.urs.err.URSException;
import com.netease.urs.export.URSCallback;
import com.netease.urs.ext.http.XHttpClient;
import com.netease.urs.ext.http.XHttpExecutor;
import com.netease.urs.ext.http.interceptor.DeviceIdCheckInterceptor;
import com.netease.urs.ext.http.interceptor.DeviceUploadInterceptor;
import com.netease.urs.ext.http.interceptor.RequestParamAssembleInterceptor;
import com.netease.urs.ext.http.interceptor.ResponseDecryptInterceptor;
import com.netease.urs.ext.http.interceptor.RetryInterceptor;
import com.netease.urs.model.CheckTokenResult;
import com.netease.urs.model.LoginResult;
import com.netease.urs.model.MailAccount;
import com.netease.urs.model.OAuthToken;
import com.netease.urs.model.PhoneAccountCheckResult;
import com.netease.urs.model.ReceiveSMSResult;
import com.netease.urs.model.Token2Ticket;
import com.netease.urs.model.URSConfig;
import com.netease.urs.model.URSPhoneAccount;
import com.netease.urs.modules.login.auth.AuthChannel;
import com.netease.urs.modules.login.auth.AuthConfig;
import com.netease.urs.modules.login.auth.AuthManagers;
import com.netease.urs.modules.login.callback.LoginResultNotifyCallback;
import com.netease.urs.modules.login.manager.auth.AuthManager;
import com.netease.urs.modules.login.manager.logout.LogoutManager;
import com.netease.urs.modules.login.manager.mail.MailManager;
import com.netease.urs.modules.login.manager.onepass.OnePassManager;
import com.netease.urs.modules.login.manager.onepass.OperatorType;
import com.netease.urs.modules.login.manager.phone.PhoneManager;
import com.netease.urs.modules.login.manager.qr.QRLoginManager;
import com.netease.urs.modules.login.manager.register.PhoneRegisterManager;
import com.netease.urs.modules.login.manager.sms.SMSManager;
import com.netease.urs.modules.login.manager.token.TokenManager;
import com.netease.urs.modules.sdklog.SDKStatisticsBuilder;
import com.netease.urs.utils.ExtensionUtil;
import com.netease.urs.utils.LogcatUtils;
import com.netease.urs.utils.SpUtils;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Module facade for the login API. Every manager field stays null until onPreModuleLaunch assigns
 * it, so calling a delegating method before launch ends in a NullPointerException. After launch,
 * onSDKStart and onSDKStop switch the managers on and off without recreating them.
 */
public class LoginModule extends AbstractSDKModule<URSConfig> implements ILoginModule {

    /**
     * Assigned in onPreModuleLaunch and used by every callback override as the target of
     * SDKStatisticsBuilder.report. The wrapper constructors fetch getServiceKeeperMaster()
     * themselves, so only the statistics path depends on this field being set.
     */
    private IServiceKeeperMaster serviceKeeper;
    /**
     * Observable channel for login state, created with the loginResultObservableSuid id so that
     * logout can look it up again through the service keeper. It is registered and subscribed at
     * launch and unregistered at shutdown; anything sent to it while registered overwrites
     * cachedLoginResult and the persisted login fields.
     */
    private final DefaultObservableService<LoginResult> loginResultService =
            new DefaultObservableService<LoginResult>(ServiceController.Service.loginResultObservableSuid);

    /**
     * One manager per login flow. All of them are built in onPreModuleLaunch around the same
     * XHttpClient and service keeper, so they share one interceptor chain.
     */
    private MailManager mailManager;
    private PhoneManager phoneManager;
    private SMSManager smsManager;
    private OnePassManager onePassManager;
    private TokenManager tokenManager;
    private LogoutManager logoutManager;
    private PhoneRegisterManager phoneRegisterManager;
    private AuthManager authManager;
    private QRLoginManager qrLoginManager;

    /**
     * Stops all third-party authorizers at once; the AuthChannel overload further down targets a
     * single channel.
     */
    @Override
    public void authLogout() {
        authManager.stopAuthorizers();
    }

    /**
     * Wrapper pattern used by most calls below: an anonymous LoginResultNotifyCallback holds the
     * caller's callback and the expected result class. Each override calls super first, which
     * passes the outcome on, and then reports the success or failure event; here the phone number
     * goes in as the account.
     */
    @Override
    public void checkPhoneAccountExist(final String phone, URSCallback<PhoneAccountCheckResult> callback) {
        LoginResultNotifyCallback<PhoneAccountCheckResult> wrapper =
                new LoginResultNotifyCallback<PhoneAccountCheckResult>(getServiceKeeperMaster(),
                        callback, PhoneAccountCheckResult.class) {
                    @Override
                    public void deliverResult(int stateCode, PhoneAccountCheckResult result) {
                        super.deliverResult(stateCode, result);
                        SDKStatisticsBuilder.create("CHECK_PHONE_ACCOUNT_SUCCESS").account(phone).report(serviceKeeper);
                    }

                    @Override
                    public void deliverError(URSException exception) {
                        super.deliverError(exception);
                        SDKStatisticsBuilder.create("CHECK_PHONE_ACCOUNT_FAILED").account(phone).error(exception).report(serviceKeeper);
                    }
                };
        // The phone-register manager drives the request and finishes by calling deliverResult or
        // deliverError on the wrapper.
        phoneRegisterManager.checkPhoneAccountExist(phone, wrapper);
    }

    /**
     * Polls the state of an app QR code. It passes false as the for-mail flag, and its statistics
     * record the UUID under "qrCode" and the device id under "token".
     */
    @Override
    public void checkQRCode(final String qrUUId, final String ursDeviceId, URSCallback<LoginResult> callback) {
        LoginResultNotifyCallback<LoginResult> wrapper =
                new LoginResultNotifyCallback<LoginResult>(getServiceKeeperMaster(),
                        callback, LoginResult.class) {
                    @Override
                    public void deliverResult(int stateCode, LoginResult result) {
                        super.deliverResult(stateCode, result);
                        SDKStatisticsBuilder.create("CHECK_QRCODE_SUCCESS").param("isForMail", Boolean.FALSE).param("qrCode", qrUUId).param("token", ursDeviceId).report(serviceKeeper);
                    }

                    @Override
                    public void deliverError(URSException exception) {
                        super.deliverError(exception);
                        SDKStatisticsBuilder.create("CHECK_QRCODE_FAILED").error(exception).param("isForMail", Boolean.FALSE).param("qrCode", qrUUId).param("token", ursDeviceId).report(serviceKeeper);
                    }
                };
        // The false first argument selects the non-mail QR flow inside QRLoginManager.
        qrLoginManager.checkQRCodeStatus(false, qrUUId, ursDeviceId, wrapper);
    }

    /**
     * Mail variant of checkQRCode. It passes true to the same manager method and reports the UUID
     * under "scanResult" instead of "qrCode", with isForMail set to TRUE.
     */
    @Override
    public void checkQRCodeForMail(final String qrUUId, final String ursDeviceId, URSCallback<LoginResult> callback) {
        LoginResultNotifyCallback<LoginResult> wrapper =
                new LoginResultNotifyCallback<LoginResult>(getServiceKeeperMaster(),
                        callback, LoginResult.class) {
                    @Override
                    public void deliverResult(int stateCode, LoginResult result) {
                        super.deliverResult(stateCode, result);
                        SDKStatisticsBuilder.create("CHECK_QRCODE_SUCCESS").param("isForMail", Boolean.TRUE).param("scanResult", qrUUId).param("token", ursDeviceId).report(serviceKeeper);
                    }

                    @Override
                    public void deliverError(URSException exception) {
                        super.deliverError(exception);
                        SDKStatisticsBuilder.create("CHECK_QRCODE_FAILED").error(exception).param("isForMail", Boolean.TRUE).param("scanResult", qrUUId).param("token", ursDeviceId).report(serviceKeeper);
                    }
                };
        qrLoginManager.checkQRCodeStatus(true, qrUUId, ursDeviceId, wrapper);
    }

    /**
     * Validates a token. Both events carry the token, and the success event also carries the
     * returned CheckTokenResult.
     */
    @Override
    public void checkToken(final String token, URSCallback<CheckTokenResult> callback) {
        LoginResultNotifyCallback<CheckTokenResult> wrapper =
                new LoginResultNotifyCallback<CheckTokenResult>(getServiceKeeperMaster(),
                        callback, CheckTokenResult.class) {
                    @Override
                    public void deliverResult(int stateCode, CheckTokenResult result) {
                        super.deliverResult(stateCode, result);
                        SDKStatisticsBuilder.create("CHECK_TOKEN_SUCCESS").param("token", token).result(result).report(serviceKeeper);
                    }

                    @Override
                    public void deliverError(URSException exception) {
                        super.deliverError(exception);
                        SDKStatisticsBuilder.create("CHECK_TOKEN_FAILED").param("token", token).error(exception).report(serviceKeeper);
                    }
                };
        tokenManager.checkToken(token, wrapper);
    }

    /**
     * In-memory copy of the current login state. It is null until the first getLoginResult call or
     * the first value sent through loginResultService, whichever comes first; after that it is
     * never set back to null.
     */
    private LoginResult cachedLoginResult;

    /**
     * Returns the cached login state, filling it from preferences the first time. Later calls
     * return the same instance until the observable subscriber replaces it, so callers see updates
     * only through a new object.
     */
    @Override
    public LoginResult getLoginResult() {
        // Lazy load: it builds a fresh LoginResult from the four persisted keys that the
        // subscriber in onPreModuleLaunch writes.
        if (cachedLoginResult == null) {
            IServiceKeeperMaster keeper = getServiceKeeperMaster();
            cachedLoginResult = new LoginResult();
            cachedLoginResult.setToken(SpUtils.getString(keeper, AbstractSDKInstance.APPLICATION_CONTEXT, SpKey.TOKEN));
            cachedLoginResult.setUsername(SpUtils.getString(keeper, AbstractSDKInstance.APPLICATION_CONTEXT, SpKey.USERNAME));
            cachedLoginResult.setAliasuser(SpUtils.getString(keeper, AbstractSDKInstance.APPLICATION_CONTEXT, SpKey.ALIASUSER));
            // The flag is stored as a string. Only "1" gives true; "0", any other text, or null
            // from a missing key all give false. This mirrors the "1"/"0" written by the
            // subscriber.
            cachedLoginResult.setHasPassword("1".equals(SpUtils.getString(keeper, AbstractSDKInstance.APPLICATION_CONTEXT, SpKey.HAS_PASSWORD)));
        }
        return cachedLoginResult;
    }

    /**
     * The plain wrapper only adapts the callback type; this call reports no statistics.
     */
    @Override
    public void getMobileSecureCenterUrl(String token, String clientIp, URSCallback<String> callback) {
        tokenManager.getSecurityCheckUrl(token, clientIp,
                new LoginResultNotifyCallback<String>(getServiceKeeperMaster(),
                        callback, String.class));
    }

    /**
     * Asks the one-pass manager for the operator type behind the given context and reports the
     * value before returning it to the caller.
     */
    @Override
    public OperatorType getOperatorType(Context context) {
        OperatorType operatorType = onePassManager.getOperatorType(context);
        SDKStatisticsBuilder.create("API_YD_OPERATOR_TYPE").param("operatorType", operatorType).report(serviceKeeper);
        return operatorType;
    }

    /**
     * Exchanges a token for a web login ticket; the plain wrapper means no statistics are reported
     * here.
     */
    @Override
    public void getWebLoginUrl(String token, String tp, String product, String url, URSCallback<Token2Ticket> callback) {
        tokenManager.getAuthorizedTicketUrl(token, tp, product, url,
                new LoginResultNotifyCallback<Token2Ticket>(getServiceKeeperMaster(),
                        callback, Token2Ticket.class));
    }

    /**
     * Reports the pre-login validity under the API_YD_OPERATOR_TYPE event with an
     * isPreLoginResultValid parameter, then returns the manager's answer.
     */
    @Override
    public boolean isPreLoginResultValid() {
        boolean preLoginValid = onePassManager.isPreLoginValid();
        SDKStatisticsBuilder.create("API_YD_OPERATOR_TYPE").param("isPreLoginResultValid", Boolean.valueOf(preLoginValid)).report(serviceKeeper);
        return onePassManager.isPreLoginValid();
    }

    /**
     * The caller's callback goes straight to AuthManager without a LoginResultNotifyCallback
     * wrapper, so this layer adds neither notification wrapping nor statistics. The same holds for
     * the other OAuth logins.
     */
    @Override
    public void loginByAliPayOauth(Activity activity, URSCallback<OAuthToken> callback, String... scopes) {
        authManager.loginByAliPayOauth(activity, callback, scopes);
    }

    /**
     * Convenience overload: it treats the password as plain (isMd5Pwd false) and supplies no
     * captcha listener (null).
     */
    @Override
    public void loginByMail(String account, String password, Activity activity, URSCallback<MailAccount> callback) {
        loginByMail(account, password, false, activity, callback, null);
    }

    /**
     * Mail password login. The success event carries the returned MailAccount; the failure event
     * carries the account and the MD5 flag.
     */
    @Override
    public void loginByMail(String account,
                            String password,
                            boolean isMd5Pwd,
                            Activity activity,
                            URSCallback<MailAccount> callback,
                            CaptchaListener captchaListener) {
        LoginResultNotifyCallback<MailAccount> wrapper =
                new LoginResultNotifyCallback<MailAccount>(getServiceKeeperMaster(),
                        callback, MailAccount.class) {

                    @Override
                    public void deliverResult(int actionCode, MailAccount result) {
                        super.deliverResult(actionCode, result);
                        SDKStatisticsBuilder.create("LOGIN_SUCCEED").loginType("EmailPwd")
                                .result(result).report(serviceKeeper);
                    }

                    @Override
                    public void deliverError(URSException exception) {
                        // Unlike most wrappers here, failure is reported before
                        // super.deliverError, so the event is sent even if the caller's error
                        // handler throws.
                        SDKStatisticsBuilder.create("LOGIN_FAILED").loginType("EmailPwd")
                                .account(account).param("isMD5", Boolean.valueOf(isMd5Pwd)).error(exception).report(serviceKeeper);
                        super.deliverError(exception);
                    }
                };
        // The Activity is handed over through a WeakReference, so the manager's reference alone
        // does not keep the Activity reachable after it is finished.
        mailManager.loginByMail(account, password, isMd5Pwd, new WeakReference<Activity>(activity), wrapper, captchaListener);
    }

    /**
     * One-pass login through the operator. Both events use login type YdOnePass, and the success
     * event includes the returned account.
     */
    @Override
    public void loginByOnePass(URSCallback<URSPhoneAccount> callback) {
        LoginResultNotifyCallback<URSPhoneAccount> wrapper =
                new LoginResultNotifyCallback<URSPhoneAccount>(getServiceKeeperMaster(),
                        callback, URSPhoneAccount.class) {
                    @Override
                    public void deliverResult(int actionCode, URSPhoneAccount result) {
                        super.deliverResult(actionCode, result);
                        SDKStatisticsBuilder.create("LOGIN_SUCCEED").loginType("YdOnePass")
                                .result(result).report(serviceKeeper);
                    }

                    @Override
                    public void deliverError(URSException exception) {
                        super.deliverError(exception);
                        SDKStatisticsBuilder.create("LOGIN_FAILED").loginType("YdOnePass")
                                .error(exception).report(serviceKeeper);
                    }
                };
        onePassManager.loginByOnePass(wrapper);
    }

    /**
     * Phone number plus password login. It mirrors loginByMail, reporting login type PhonePwd and
     * recording the phone number and MD5 flag on failure.
     */
    @Override
    public void loginByPhoneNum(final String phoneNum,
                                String password,
                                boolean isMd5Pwd,
                                Activity activity,
                                URSCallback<URSPhoneAccount> callback,
                                CaptchaListener captchaListener) {
        LoginResultNotifyCallback<URSPhoneAccount> wrapper =
                new LoginResultNotifyCallback<URSPhoneAccount>(getServiceKeeperMaster(),
                        callback, URSPhoneAccount.class) {
                    @Override
                    public void deliverResult(int actionCode, URSPhoneAccount result) {
                        super.deliverResult(actionCode, result);
                        SDKStatisticsBuilder.create("LOGIN_SUCCEED").loginType("PhonePwd")
                                .result(result).report(serviceKeeper);
                    }

                    @Override
                    public void deliverError(URSException exception) {
                        // As in loginByMail, the failure event is sent before the caller's error
                        // callback runs.
                        SDKStatisticsBuilder.create("LOGIN_FAILED").loginType("PhonePwd")
                                .account(phoneNum).param("isMD5", Boolean.valueOf(isMd5Pwd)).error(exception).report(serviceKeeper);
                        super.deliverError(exception);
                    }
                };
        // A WeakReference is used for the Activity here as well, together with the captcha
        // listener, which may be null.
        phoneManager.loginByPhonePwd(phoneNum, password, isMd5Pwd, new WeakReference<Activity>(activity), wrapper, captchaListener);
    }

    /**
     * Forwards straight to AuthManager, with no wrapper and no statistics at this level.
     */
    @Override
    public void loginByQQOauth(Activity activity, URSCallback<OAuthToken> callback, String... scopes) {
        authManager.loginByQQOauth(activity, callback, scopes);
    }

    /**
     * Confirms a scanned QR login through notifyQRCode with the for-mail flag false. Both events
     * use login type ScanQRCode and record the UUID under "scanResult" and the device id under
     * "token".
     */
    @Override
    public void loginByQRCode(String qrUUId, String ursDeviceId, URSCallback<LoginResult> callback) {
        LoginResultNotifyCallback<LoginResult> wrapper =
                new LoginResultNotifyCallback<LoginResult>(getServiceKeeperMaster(),
                        callback, LoginResult.class) {
                    @Override
                    public void deliverResult(int actionCode, LoginResult result) {
                        super.deliverResult(actionCode, result);
                        SDKStatisticsBuilder.create("LOGIN_SUCCEED").loginType("ScanQRCode")
                                .param("isForMail", Boolean.FALSE).param("scanResult", qrUUId).param("token", ursDeviceId).result(result)
                                .report(serviceKeeper);
                    }

                    @Override
                    public void deliverError(URSException exception) {
                        super.deliverError(exception);
                        SDKStatisticsBuilder.create("LOGIN_FAILED").loginType("ScanQRCode")
                                .error(exception).param("isForMail", Boolean.FALSE).param("scanResult", qrUUId).param("token", ursDeviceId)
                                .report(serviceKeeper);
                    }
                };
        // Uses notifyQRCode rather than checkQRCodeStatus: this is the login step, while
        // checkQRCode only polls status.
        qrLoginManager.notifyQRCode(false, qrUUId, ursDeviceId, wrapper);
    }

    /**
     * Mail counterpart of loginByQRCode. It passes true to notifyQRCode and reports isForMail
     * TRUE; the rest is the same.
     */
    @Override
    public void loginByQRCodeForMail(String qrUUId, String ursDeviceId, URSCallback<LoginResult> callback) {
        LoginResultNotifyCallback<LoginResult> wrapper =
                new LoginResultNotifyCallback<LoginResult>(getServiceKeeperMaster(),
                        callback, LoginResult.class) {
                    @Override
                    public void deliverResult(int actionCode, LoginResult result) {
                        super.deliverResult(actionCode, result);
                        SDKStatisticsBuilder.create("LOGIN_SUCCEED").loginType("ScanQRCode")
                                .param("isForMail", Boolean.TRUE).param("scanResult", qrUUId).param("token", ursDeviceId).result(result)
                                .report(serviceKeeper);
                    }

                    @Override
                    public void deliverError(URSException exception) {
                        super.deliverError(exception);
                        SDKStatisticsBuilder.create("LOGIN_FAILED").loginType("ScanQRCode")
                                .error(exception).param("isForMail", Boolean.TRUE).param("scanResult", qrUUId).param("token", ursDeviceId)
                                .report(serviceKeeper);
                    }
                };
        qrLoginManager.notifyQRCode(true, qrUUId, ursDeviceId, wrapper);
    }

    /**
     * Login with a downlink SMS code. On failure the event records the entered code and marks
     * checkUpSms FALSE, which tells it apart from loginByUpSMS.
     */
    @Override
    public void loginBySMS(final String phone, final String code, URSCallback<URSPhoneAccount> callback) {
        LoginResultNotifyCallback<URSPhoneAccount> wrapper =
                new LoginResultNotifyCallback<URSPhoneAccount>(getServiceKeeperMaster(),
                        callback, URSPhoneAccount.class) {

                    @Override
                    public void deliverResult(int actionCode, URSPhoneAccount result) {
                        super.deliverResult(actionCode, result);
                        SDKStatisticsBuilder.create("LOGIN_SUCCEED").loginType("PhoneSMS").account(phone).result(result).report(serviceKeeper);

                    }

                    @Override
                    public void deliverError(URSException exception) {
                        super.deliverError(exception);
                        SDKStatisticsBuilder.create("LOGIN_FAILED").loginType("PhoneSMS").account(phone).error(exception)
                                .param("checkUpSms", Boolean.FALSE).param("SMSCode", code).report(serviceKeeper);
                    }
                };
        smsManager.loginBySMS(phone, code, wrapper);
    }

    /**
     * Login after the user has sent an uplink SMS. It reports its own UP_SMS_CHECK events instead
     * of the generic LOGIN events, marking checkUpSms TRUE on failure.
     */
    @Override
    public void loginByUpSMS(final String phone, URSCallback<URSPhoneAccount> callback) {
        LoginResultNotifyCallback<URSPhoneAccount> wrapper =
                new LoginResultNotifyCallback<URSPhoneAccount>(getServiceKeeperMaster(),
                        callback, URSPhoneAccount.class) {

                    @Override
                    public void deliverResult(int actionCode, URSPhoneAccount result) {
                        super.deliverResult(actionCode, result);
                        SDKStatisticsBuilder.create("UP_SMS_CHECK_SUCCESS").account(phone).report(serviceKeeper);
                    }

                    @Override
                    public void deliverError(URSException exception) {
                        super.deliverError(exception);
                        SDKStatisticsBuilder.create("UP_SMS_CHECK_FAILED").account(phone).param("checkUpSms", Boolean.TRUE).error(exception).report(serviceKeeper);
                    }
                };
        smsManager.loginByUpSMS(phone, wrapper);
    }

    /**
     * Forwards straight to AuthManager, with no wrapper and no statistics at this level.
     */
    @Override
    public void loginByWechatOauth(Activity activity, URSCallback<OAuthToken> callback, String... scopes) {
        authManager.loginByWechatOauth(activity, callback, scopes);
    }

    /**
     * Forwards straight to AuthManager, with no wrapper and no statistics at this level.
     */
    @Override
    public void loginByWeiboOauth(Activity activity, URSCallback<OAuthToken> callback, String... scopes) {
        authManager.loginByWeiboOauth(activity, callback, scopes);
    }

    /**
     * Mail second-step check with a received SMS code: checkUpSms is false and the code is passed
     * through.
     */
    @Override
    public void loginMailBySMS(String account, String code, URSCallback<Object> callback) {
        loginMailWithCheck(account, false, code, callback);
    }

    /**
     * Mail second-step check after an uplink SMS: checkUpSms is true and there is no code, so null
     * is passed.
     */
    @Override
    public void loginMailByUpSMS(String account, URSCallback<Object> callback) {
        loginMailWithCheck(account, true, null, callback);
    }

    /**
     * Logs out the given token. On success it also broadcasts an empty LoginResult so that every
     * subscriber, including the one installed at launch, drops the stored login state.
     */
    @Override
    public void logout(final String tokenForKeeper, URSCallback<Object> callback) {
        LoginResultNotifyCallback<Object> wrapper =
                new LoginResultNotifyCallback<Object>(getServiceKeeperMaster(),
                        callback, Object.class) {
                    @Override
                    public void deliverResult(int actionCode, Object result) {
                        //同时通知所有观察者
                        IServiceTick serviceTick = serviceKeeper.obtainServiceOrNull(ServiceController.Service.loginResultObservableSuid);
                        // obtainServiceOrNull may return null or a service of another type;
                        // instanceof is false for null, so in those cases nothing is broadcast.
                        // The broadcast, then the statistics, run before the caller's callback.
                        if (serviceTick instanceof IObservableService) {
                            ((IObservableService) serviceTick).send(new LoginResult());
                        }
                        SDKStatisticsBuilder.create("LOGOUT_SUCCESS").param("token", tokenForKeeper).report(serviceKeeper);
                        super.deliverResult(actionCode, result);
                    }

                    @Override
                    public void deliverError(URSException exception) {
                        super.deliverError(exception);
                        SDKStatisticsBuilder.create("LOGOUT_FAILED").error(exception).param("token", tokenForKeeper).report(serviceKeeper);
                    }
                };
        // LogoutManager calls deliverResult or deliverError on the wrapper; only the success path
        // clears login state.
        logoutManager.logout(tokenForKeeper, wrapper);
    }

    /**
     * Routes activity results to AuthManager so that a pending third-party authorization started
     * from an Activity can finish.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        authManager.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Builds the whole module. super runs first, and serviceKeeper is assigned before any
     * interceptor or manager is created, because all of them are constructed with it.
     */
    @Override
    protected void onPreModuleLaunch(SDKLaunchMode launchMode, @NonNull SDKModule.Chain<URSConfig> chain) throws Exception {
        super.onPreModuleLaunch(launchMode, chain);
        LogcatUtils.error("LoginModule onPreModuleLaunch");
        serviceKeeper = getServiceKeeperMaster();
        XHttpExecutor executor = ExtensionUtil.getHttpExecutor(serviceKeeper);
        // One client with five interceptors added in this order is shared by every manager.
        // Changing the order or the set here changes request handling for every login flow.
        XHttpClient httpClient = new XHttpClient(executor)
                .addInterceptor(new DeviceIdCheckInterceptor(serviceKeeper)) //设备ID获取拦截器
                .addInterceptor(new RequestParamAssembleInterceptor(serviceKeeper)) //公共参数&签名机制拦截器
                .addInterceptor(new ResponseDecryptInterceptor(serviceKeeper))  //解密拦截器
                .addInterceptor(new DeviceUploadInterceptor(serviceKeeper))  //设备信息采集上报拦截器
                .addInterceptor(new RetryInterceptor(serviceKeeper));  //重试机制拦截器
        mailManager = new MailManager(httpClient, serviceKeeper);
        phoneManager = new PhoneManager(httpClient, serviceKeeper);
        smsManager = new SMSManager(httpClient, serviceKeeper);
        // The one-pass manager takes its business id from the launch config; updateBusinessId can
        // replace it later.
        onePassManager = new OnePassManager(httpClient, serviceKeeper, chain.config().getyBusinessId());
        tokenManager = new TokenManager(httpClient, serviceKeeper);
        logoutManager = new LogoutManager(httpClient, serviceKeeper);
        phoneRegisterManager = new PhoneRegisterManager(httpClient, serviceKeeper);
        // AuthManager is the only manager that also gets the application context and the full
        // URSConfig, which it needs for third-party SDK setup.
        authManager = new AuthManager(AbstractSDKInstance.APPLICATION_CONTEXT, httpClient, serviceKeeper, chain.config());
        // The binding is keyed by the config's product id, and onPreModuleShutdown removes it with
        // the same key, so the product id must not change between launch and shutdown.
        AuthManagers.INSTANCE.bindManager(chain.config().getProductId(), authManager);
        qrLoginManager = new QRLoginManager(httpClient, serviceKeeper);

        // The service is registered first so that logout's obtainServiceOrNull lookup can find it,
        // and then subscribed so that every value sent through it reaches the cache.
        serviceKeeper.register(loginResultService);
        loginResultService.subscribe(new DefaultServiceSubscriber<LoginResult>() {
            @Override
            public void onReceive(LoginResult result) {
                // A null broadcast is treated like logout: it becomes an empty LoginResult, so
                // cachedLoginResult is never left null after an event.
                cachedLoginResult = result != null ? result : new LoginResult();
                IServiceKeeperMaster serviceKeeper = LoginModule.this.getServiceKeeperMaster();
                SpUtils.putString(serviceKeeper, AbstractSDKInstance.APPLICATION_CONTEXT, SpKey.USERNAME, cachedLoginResult.getUsername());
                SpUtils.putString(serviceKeeper, AbstractSDKInstance.APPLICATION_CONTEXT, SpKey.ALIASUSER, cachedLoginResult.getAliasuser());
                SpUtils.putString(serviceKeeper, AbstractSDKInstance.APPLICATION_CONTEXT, SpKey.TOKEN, cachedLoginResult.getToken());
                // The boolean is stored as "1" or "0" because getLoginResult reads it back as a
                // string and treats only "1" as true.
                SpUtils.putString(serviceKeeper, AbstractSDKInstance.APPLICATION_CONTEXT, SpKey.HAS_PASSWORD, cachedLoginResult.hasPassword() ? "1" : "0");
            }
        });
    }

    /**
     * Reverses the launch setup: it unbinds the AuthManager under the product id and unregisters
     * the observable service, after which logout's lookup no longer finds it.
     */
    @Override
    protected void onPreModuleShutdown(SDKLaunchMode launchMode, @NonNull SDKModule.Chain<URSConfig> chain) throws Exception {
        super.onPreModuleShutdown(launchMode, chain);
        AuthManagers.INSTANCE.unBindManager(chain.config().getProductId());
        getServiceKeeperMaster().unregister(loginResultService);
    }

    /**
     * Requests the verification SMS for a mail account. Both events carry smsType "2" and the
     * ticket passed in.
     */
    @Override
    public void receiveMailCheckSMS(final String checkUpSmsTicket, URSCallback<ReceiveSMSResult> callback) {
        LoginResultNotifyCallback<ReceiveSMSResult> wrapper =
                new LoginResultNotifyCallback<ReceiveSMSResult>(getServiceKeeperMaster(),
                        callback, ReceiveSMSResult.class) {
                    @Override
                    public void deliverResult(int actionCode, ReceiveSMSResult result) {
                        super.deliverResult(actionCode, result);
                        SDKStatisticsBuilder.create("SEND_SMS_SUCCESS").smsType("2").param("ticket", checkUpSmsTicket).report(serviceKeeper);
                    }

                    @Override
                    public void deliverError(URSException exception) {
                        super.deliverError(exception);
                        SDKStatisticsBuilder.create("SEND_SMS_FAILED").smsType("2").param("ticket", checkUpSmsTicket).error(exception).report(serviceKeeper);
                    }
                };
        mailManager.receiveMailCheckSMS(checkUpSmsTicket, wrapper);
    }

    /**
     * Requests a registration SMS code for a phone number. Events use smsType "3" and the phone as
     * the account; the Activity is held weakly as in the login calls.
     */
    @Override
    public void receivePhoneAccountRegisterSMSCode(final String phoneNum, Activity activity,
                                                   URSCallback<ReceiveSMSResult> callback, CaptchaListener captchaListener) {
        LoginResultNotifyCallback<ReceiveSMSResult> wrapper =
                new LoginResultNotifyCallback<ReceiveSMSResult>(getServiceKeeperMaster(),
                        callback, ReceiveSMSResult.class) {
                    @Override
                    public void deliverResult(int actionCode, ReceiveSMSResult result) {
                        super.deliverResult(actionCode, result);
                        SDKStatisticsBuilder.create("SEND_SMS_SUCCESS").smsType("3").account(phoneNum).report(serviceKeeper);
                    }

                    @Override
                    public void deliverError(URSException exception) {
                        super.deliverError(exception);
                        SDKStatisticsBuilder.create("SEND_SMS_FAILED").smsType("3").account(phoneNum).error(exception).report(serviceKeeper);
                    }
                };
        phoneRegisterManager.receiveSMSCode(phoneNum, new WeakReference<Activity>(activity), wrapper, captchaListener);
    }

    /**
     * Requests a login SMS code. Events use smsType "1", and on success the returned
     * ReceiveSMSResult is attached to the report.
     */
    @Override
    public void receiveSMSCode(final String phoneNum, Activity activity,
                               URSCallback<ReceiveSMSResult> callback, CaptchaListener captchaListener) {
        LoginResultNotifyCallback<ReceiveSMSResult> wrapper =
                new LoginResultNotifyCallback<ReceiveSMSResult>(getServiceKeeperMaster(),
                        callback, ReceiveSMSResult.class) {
                    @Override
                    public void deliverResult(int actionCode, ReceiveSMSResult result) {
                        super.deliverResult(actionCode, result);
                        SDKStatisticsBuilder.create("SEND_SMS_SUCCESS").account(phoneNum).smsType("1")
                                .result(result).report(serviceKeeper);
                    }

                    @Override
                    public void deliverError(URSException exception) {
                        super.deliverError(exception);
                        SDKStatisticsBuilder.create("SEND_SMS_FAILED").account(phoneNum).smsType("1")
                                .error(exception).report(serviceKeeper);
                    }
                };
        smsManager.receiveSMSCode(phoneNum, new WeakReference<Activity>(activity), wrapper, captchaListener);
    }

    /**
     * Registers a phone account with a downlink SMS code and password. It reports LOGIN events
     * with login type PhoneRegister, recording the SMS code, and marks checkUpSms FALSE on
     * failure.
     */
    @Override
    public void registerPhoneAccountBySMS(final String phoneNum, final String smsCode,
                                          String password, URSCallback<URSPhoneAccount> callback) {
        LoginResultNotifyCallback<URSPhoneAccount> wrapper =
                new LoginResultNotifyCallback<URSPhoneAccount>(getServiceKeeperMaster(),
                        callback, URSPhoneAccount.class) {
                    @Override
                    public void deliverResult(int actionCode, URSPhoneAccount result) {
                        super.deliverResult(actionCode, result);
                        SDKStatisticsBuilder.create("LOGIN_SUCCEED").loginType("PhoneRegister").account(phoneNum).result(result).param("SMSCode", smsCode).report(serviceKeeper);
                    }

                    @Override
                    public void deliverError(URSException exception) {
                        super.deliverError(exception);
                        SDKStatisticsBuilder.create("LOGIN_FAILED").loginType("PhoneRegister")
                                .account(phoneNum).param("checkUpSms", Boolean.FALSE).param("SMSCode", smsCode).error(exception).report(serviceKeeper);
                    }
                };
        phoneRegisterManager.registerPhoneAccountBySMS(phoneNum, smsCode, password, wrapper);
    }

    /**
     * Uplink-SMS variant of registration. The upSmsTicket is passed to the manager but not
     * included in the statistics, and checkUpSms is TRUE on failure.
     */
    @Override
    public void registerPhoneAccountByUpSMS(final String phoneNum, String upSmsTicket,
                                            URSCallback<URSPhoneAccount> callback) {
        LoginResultNotifyCallback<URSPhoneAccount> wrapper =
                new LoginResultNotifyCallback<URSPhoneAccount>(getServiceKeeperMaster(),
                        callback, URSPhoneAccount.class) {
                    @Override
                    public void deliverResult(int actionCode, URSPhoneAccount result) {
                        super.deliverResult(actionCode, result);
                        SDKStatisticsBuilder.create("LOGIN_SUCCEED").loginType("PhoneRegister").account(phoneNum).result(result).report(serviceKeeper);
                    }

                    @Override
                    public void deliverError(URSException exception) {
                        super.deliverError(exception);
                        SDKStatisticsBuilder.create("LOGIN_FAILED").loginType("PhoneRegister")
                                .account(phoneNum).param("checkUpSms", Boolean.TRUE).error(exception).report(serviceKeeper);
                    }
                };
        phoneRegisterManager.registerPhoneAccountByUpSMS(phoneNum, upSmsTicket, wrapper);
    }

    /**
     * Asks the one-pass manager for the device's phone number; the plain wrapper means no
     * statistics are reported.
     */
    @Override
    public void requestPhoneNum(URSCallback<String> callback) {
        LoginResultNotifyCallback<String> wrapper =
                new LoginResultNotifyCallback<String>(getServiceKeeperMaster(),
                        callback, String.class);
        onePassManager.requestPhoneNum(wrapper);
    }

    /**
     * Exchanges a token for a ticket. It reports LOGIN events with login type Token2Ticket,
     * attaching the result on success and the token only on failure.
     */
    @Override
    public void requestTicketByToken(final String token, URSCallback<Token2Ticket> callback) {
        LoginResultNotifyCallback<Token2Ticket> wrapper =
                new LoginResultNotifyCallback<Token2Ticket>(getServiceKeeperMaster(),
                        callback, Token2Ticket.class) {
                    @Override
                    public void deliverResult(int actionCode, Token2Ticket result) {
                        super.deliverResult(actionCode, result);
                        SDKStatisticsBuilder.create("LOGIN_SUCCEED").loginType("Token2Ticket")
                                .result(result).report(serviceKeeper);
                    }

                    @Override
                    public void deliverError(URSException exception) {
                        super.deliverError(exception);
                        SDKStatisticsBuilder.create("LOGIN_FAILED").loginType("Token2Ticket").param("token", token)
                                .error(exception).report(serviceKeeper);
                    }
                };
        tokenManager.exchangeTokenForTicket(token, wrapper);
    }

    /**
     * The id under which the framework publishes this module as the ILoginModule service.
     */
    @Override
    protected ProxyServiceUniqueId<ILoginModule> serviceUniqueId() {
        return ServiceController.Service.loginModuleSuid;
    }

    /**
     * Passed straight to AuthManager, which applies it to its own calls.
     */
    @Override
    public void setMinCallInterval(long interval) {
        authManager.setMinCallInterval(interval);
    }

    /**
     * Any URSException from AuthManager while the configs are applied propagates to the caller.
     */
    @Override
    public void setUpAuthConfigs(List<AuthConfig> configs) throws URSException {
        authManager.setUpAuthConfigs(configs);
    }

    /**
     * Replaces the business id given to OnePassManager at launch.
     */
    @Override
    public void updateBusinessId(String id) throws URSException{
        onePassManager.setBusinessId(id);
    }

    /**
     * Logs out a single third-party channel, unlike the no-argument authLogout, which stops all
     * authorizers.
     */
    @Override
    public void authLogout(AuthChannel channel) {
        authManager.authLogout(channel);

    }

    /**
     * super runs first, then the managers are disabled; their instances are kept so that
     * onSDKStart can enable them again.
     */
    @Override
    public void onSDKStop(SDKLaunchMode launchMode, @NonNull URSConfig config) throws Exception {
        super.onSDKStop(launchMode, config);
        mailManager.disable();
        phoneManager.disable();
        smsManager.disable();
        onePassManager.disable();
        tokenManager.disable();
        logoutManager.disable();
        phoneRegisterManager.disable();
        authManager.disable();
    }

    /**
     * Channel-specific form of onActivityResult, letting AuthManager route the result without
     * deciding the channel from the request code.
     */
    @Override
    public void onActivityResult(AuthChannel channel, int requestCode, int resultCode, Intent data) {
        authManager.onActivityResult(channel, requestCode, resultCode, data);
    }

    /**
     * super runs first, then the managers created at launch are enabled, so this must follow
     * onPreModuleLaunch or the manager fields are still null.
     */
    @Override
    public void onSDKStart(SDKLaunchMode launchMode, @NonNull URSConfig config) throws Exception {
        super.onSDKStart(launchMode, config);
        mailManager.enable();
        phoneManager.enable();
        smsManager.enable();
        onePassManager.enable();
        tokenManager.enable();
        logoutManager.enable();
        phoneRegisterManager.enable();
        authManager.enable();
    }

    //邮箱账号登录
    private void loginMailWithCheck(final String account, final boolean checkUpSms, final String code, URSCallback<Object> callback) {
        // Shared body for loginMailBySMS and loginMailByUpSMS. Success reports only the event
        // name; failure reports the checkUpSms flag, the account under the "ticket" key and the
        // SMS code, which is null on the uplink path.
        LoginResultNotifyCallback<Object> wrapper =
                new LoginResultNotifyCallback<Object>(getServiceKeeperMaster(),
                        callback, Object.class) {
                    @Override
                    public void deliverResult(int actionCode, Object result) {
                        super.deliverResult(actionCode, result);
                        SDKStatisticsBuilder.create("SECONDARY_CERTIFICATION_SUCCESS").report(serviceKeeper);
                    }

                    @Override
                    public void deliverError(URSException exception) {
                        super.deliverError(exception);
                        SDKStatisticsBuilder.create("SECONDARY_CERTIFICATION_FAILED")
                                .param("checkUpSms", Boolean.valueOf(checkUpSms)).param("ticket", account).param("SMSCode", code).error(exception)
                                .report(serviceKeeper);
                    }
                };
        // verifyMailSMS gets the same flag and code, so the manager chooses between the downlink
        // and uplink checks.
        mailManager.verifyMailSMS(account, checkUpSms, code, wrapper);
    }
}
