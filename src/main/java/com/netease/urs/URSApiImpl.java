/*
 * Forwards each public URS SDK call to an internal service module, obtained through a
 * service-keeper master, after first checking that the SDK instance is still running. If the
 * instance is stopped, the call logs an error and then, depending on the method, reports code
 * 669010 to the callback, returns a default value, throws, or does nothing. Callback-style calls
 * go through ExtensionUtil.withLoginModule with a small function that invokes the module. Other
 * calls fetch a proxy themselves with obtainProxyOrNull and quietly skip the work when it is null.
 * Init and device calls fetch their module through ExtensionUtil getters that can throw
 * URSException.
 */
package com.netease.urs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.netease.android.extension.func.NFunc2;
import com.netease.android.extension.servicekeeper.master.IServiceKeeperMaster;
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
import com.netease.urs.model.URSPhoneAccount;
import com.netease.urs.modules.login.ILoginModule;
import com.netease.urs.modules.login.ILoginResult;
import com.netease.urs.modules.login.auth.AuthChannel;
import com.netease.urs.modules.login.auth.AuthConfig;
import com.netease.urs.modules.login.manager.auth.IAuthLoginApi;
import com.netease.urs.modules.login.manager.onepass.IOnePassLoginApi;
import com.netease.urs.modules.login.manager.onepass.OperatorType;
import com.netease.urs.modules.sdklog.ISDKLogModule;
import com.netease.urs.utils.ExtensionUtil;
import com.netease.urs.utils.LogcatUtils;

import java.util.List;

/**
 * Facade over the login, init, device and SDK-log modules; it keeps no state of its own apart from
 * the master, so every call depends on the module state behind the master at that moment.
 */
class URSApiImpl implements URSApi {

    /**
     * The only field; every method asks it whether the instance is stopped and for module proxies,
     * fresh on each call, so nothing looked up here is cached between calls.
     */
    private final IServiceKeeperMaster serviceKeeperMaster;

    /**
     * Stores the master unchecked; its lifecycle is what every stopped-instance guard below tests.
     */
    public URSApiImpl(IServiceKeeperMaster serviceKeeperMaster) {
        this.serviceKeeperMaster = serviceKeeperMaster;
    }

    /**
     * Fire-and-forget: a stopped instance only logs, and a missing login proxy makes the call a
     * silent no-op, so the caller gets no signal either way.
     */
    @Override
    public void authLogout() {
        // Guard repeated at the top of every method; it must run before any proxy lookup so that
        // calls after shutdown never reach a module.
        if (ExtensionUtil.isInstanceStopped(serviceKeeperMaster)) {
            LogcatUtils.e("SDKInstance is not running");
            return;
        }
        // The login service id is looked up here as IAuthLoginApi; other methods assign the same
        // id to ILoginResult or IOnePassLoginApi, so one login proxy serves all of those views.
        IAuthLoginApi loginModule = serviceKeeperMaster.obtainProxyOrNull(ServiceController.Service.loginModuleSuid);
        if (loginModule != null) loginModule.authLogout();
    }

    /**
     * Typical callback path: a stopped instance reports error 669010 (only if a callback exists),
     * otherwise the phone number is handed to the login module unchanged.
     */
    @Override
    public void checkPhoneAccountExist(final String phoneNum, final URSCallback<PhoneAccountCheckResult> callback) {
        if (ExtensionUtil.isInstanceStopped(serviceKeeperMaster)) {
            LogcatUtils.e("SDKInstance is not running");
            if (callback != null)
                callback.onError(URSException.create(669010, "SDKInstance is not running"));
            return;
        }
        // withLoginModule receives the callback and a function; the function gets the module and a
        // callback and must use that parameter, which shadows the outer callback, so whatever
        // withLoginModule supplies is what the module sees.
        ExtensionUtil.withLoginModule(serviceKeeperMaster, callback, new NFunc2<ILoginModule, URSCallback<PhoneAccountCheckResult>>() {
            @Override
            public void call(ILoginModule iLoginModule, URSCallback<PhoneAccountCheckResult> callback) {
                iLoginModule.checkPhoneAccountExist(phoneNum, callback);
            }
        });
    }

    /**
     * Same delegation as checkPhoneAccountExist, passing the QR id and token pair to the login
     * module's checkQRCode.
     */
    @Override
    public void checkQRCode(final String qrId, final String qrToken, final URSCallback<LoginResult> callback) {
        if (ExtensionUtil.isInstanceStopped(serviceKeeperMaster)) {
            LogcatUtils.e("SDKInstance is not running");
            if (callback != null)
                callback.onError(URSException.create(669010, "SDKInstance is not running"));
            return;
        }
        ExtensionUtil.withLoginModule(serviceKeeperMaster, callback, new NFunc2<ILoginModule, URSCallback<LoginResult>>() {
            @Override
            public void call(ILoginModule iLoginModule, URSCallback<LoginResult> callback) {
                iLoginModule.checkQRCode(qrId, qrToken, callback);
            }
        });
    }

    /**
     * Identical in shape to checkQRCode; only the module method differs, so the two must be
     * changed together if the guard or error code changes.
     */
    @Override
    public void checkQRCodeForMail(final String qrId, final String qrToken, final URSCallback<LoginResult> callback) {
        if (ExtensionUtil.isInstanceStopped(serviceKeeperMaster)) {
            LogcatUtils.e("SDKInstance is not running");
            if (callback != null)
                callback.onError(URSException.create(669010, "SDKInstance is not running"));
            return;
        }
        ExtensionUtil.withLoginModule(serviceKeeperMaster, callback, new NFunc2<ILoginModule, URSCallback<LoginResult>>() {
            @Override
            public void call(ILoginModule iLoginModule, URSCallback<LoginResult> callback) {
                iLoginModule.checkQRCodeForMail(qrId, qrToken, callback);
            }
        });
    }

    /**
     * Forwards the token to the login module; the result arrives as CheckTokenResult through the
     * callback.
     */
    @Override
    public void checkToken(final String token, final URSCallback<CheckTokenResult> callback) {
        if (ExtensionUtil.isInstanceStopped(serviceKeeperMaster)) {
            LogcatUtils.e("SDKInstance is not running");
            if (callback != null)
                callback.onError(URSException.create(669010, "SDKInstance is not running"));
            return;
        }
        ExtensionUtil.withLoginModule(serviceKeeperMaster, callback, new NFunc2<ILoginModule, URSCallback<CheckTokenResult>>() {
            @Override
            public void call(ILoginModule iLoginModule, URSCallback<CheckTokenResult> callback) {
                iLoginModule.checkToken(token, callback);
            }
        });
    }

    /**
     * A URSException from looking up the init module is caught and only printed, so the caller
     * cannot tell a failed clear from a successful one.
     */
    @Override
    public void clearAppId() {
        if (ExtensionUtil.isInstanceStopped(serviceKeeperMaster)) {
            LogcatUtils.e("SDKInstance is not running");
            return;
        }
        try {
            // getSdkInitModule declares URSException, which is why this lookup sits in a try even
            // though clearAppId itself throws nothing.
            ExtensionUtil.getSdkInitModule(serviceKeeperMaster).clearAppId();
        } catch (URSException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike clearAppId, a failing init-module lookup is passed to callback.onError with the same
     * exception, so both the stopped case and the lookup failure reach the caller through the
     * callback.
     */
    @Override
    public void ensureInit(URSCallback<String> callback) {
        if (ExtensionUtil.isInstanceStopped(serviceKeeperMaster)) {
            LogcatUtils.e("SDKInstance is not running");
            if (callback != null)
                callback.onError(URSException.create(669010, "SDKInstance is not running"));
            return;
        }
        try {
            ExtensionUtil.getSdkInitModule(serviceKeeperMaster).ensureInit(callback);
        } catch (URSException e) {
            if (callback != null)
                callback.onError(e);
        }
    }

    /**
     * Returns null in three different cases: the instance is stopped, the init module lookup
     * throws, or the cache itself holds null; callers cannot tell these apart.
     */
    @Override
    public String getAppIdFromCache() {
        if (ExtensionUtil.isInstanceStopped(serviceKeeperMaster)) {
            LogcatUtils.e("SDKInstance is not running");
            return null;
        }
        try {
            return ExtensionUtil.getSdkInitModule(serviceKeeperMaster).getAppIdFromCache();
        } catch (URSException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same fallback scheme as getAppIdFromCache, but reads from the device module obtained through
     * getDeviceModule.
     */
    @Override
    public String getDeviceIdFromCache() {
        if (ExtensionUtil.isInstanceStopped(serviceKeeperMaster)) {
            LogcatUtils.e("SDKInstance is not running");
            return null;
        }
        try {
            return ExtensionUtil.getDeviceModule(serviceKeeperMaster).getDeviceIdFromCache();
        } catch (URSException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads the current login result through the ILoginResult view of the login proxy; null means
     * stopped, no proxy, or no result held by the module.
     */
    @Override
    public LoginResult getLoginResult() {
        if (ExtensionUtil.isInstanceStopped(serviceKeeperMaster)) {
            LogcatUtils.e("SDKInstance is not running");
            return null;
        }
        ILoginResult module = serviceKeeperMaster.obtainProxyOrNull(ServiceController.Service.loginModuleSuid);
        return module != null ? module.getLoginResult() : null;
    }

    @Override
    public void getMobileSecureCenterUrl(String encode, String scopeString, @NonNull URSCallback<String> callback) {
        if (ExtensionUtil.isInstanceStopped(serviceKeeperMaster)) {
            LogcatUtils.e("SDKInstance is not running");
            if (callback != null)
                callback.onError(URSException.create(669010, "SDKInstance is not running"));
            return;
        }
        ExtensionUtil.withLoginModule(serviceKeeperMaster, callback, new NFunc2<ILoginModule, URSCallback<String>>() {
            @Override
            public void call(ILoginModule iLoginModule, URSCallback<String> callback) {
                iLoginModule.getMobileSecureCenterUrl(encode, scopeString, callback);
            }
        });
    }

    /**
     * Falls back to OperatorType.UNKNOWN both when stopped and when the one-pass proxy is missing,
     * so this layer never substitutes null itself.
     */
    @Override
    public OperatorType getOperatorType(Context context) {
        if (ExtensionUtil.isInstanceStopped(serviceKeeperMaster)) {
            LogcatUtils.e("SDKInstance is not running");
            return OperatorType.UNKNOWN;
        }
        IOnePassLoginApi module = serviceKeeperMaster.obtainProxyOrNull(ServiceController.Service.loginModuleSuid);
        return module != null ? module.getOperatorType(context) : OperatorType.UNKNOWN;
    }

    /**
     * The four strings are forwarded unchanged and in the same order; the result arrives as a
     * Token2Ticket.
     */
    @Override
    public void getWebLoginUrl(final String appId, final String from, final String target, final String displayMode, @NonNull final URSCallback<Token2Ticket> callback) {
        if (ExtensionUtil.isInstanceStopped(serviceKeeperMaster)) {
            LogcatUtils.e("SDKInstance is not running");
            if (callback != null)
                callback.onError(URSException.create(669010, "SDKInstance is not running"));
            return;
        }
        ExtensionUtil.withLoginModule(serviceKeeperMaster, callback, new NFunc2<ILoginModule, URSCallback<Token2Ticket>>() {
            @Override
            public void call(ILoginModule iLoginModule, URSCallback<Token2Ticket> callback) {
                iLoginModule.getWebLoginUrl(appId, from, target, displayMode, callback);
            }
        });
    }

    /**
     * False covers a stopped instance and a failed init-module lookup as well as a module that
     * reports it is not initialized, so false does not prove that init never ran.
     */
    @Override
    public boolean isInited() {
        if (ExtensionUtil.isInstanceStopped(serviceKeeperMaster)) {
            LogcatUtils.e("SDKInstance is not running");
            return false;
        }
        try {
            return ExtensionUtil.getSdkInitModule(serviceKeeperMaster).isInited();
        } catch (URSException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The && short-circuits, so a null proxy yields false without calling into the module.
     */
    @Override
    public boolean isPreLoginResultValid() {
        if (ExtensionUtil.isInstanceStopped(serviceKeeperMaster)) {
            LogcatUtils.e("SDKInstance is not running");
            return false;
        }
        IOnePassLoginApi loginModule = serviceKeeperMaster.obtainProxyOrNull(ServiceController.Service.loginModuleSuid);
        return loginModule != null && loginModule.isPreLoginResultValid();
    }

    /**
     * OAuth path: after the guard, a null callback returns silently because there is nowhere to
     * report; a missing proxy is reported directly as 669016 instead of through withLoginModule.
     */
    @Override
    public void loginByAliPayOauth(Activity activity, URSCallback<OAuthToken> oAuthTokenCallback, String... strings) {
        if (ExtensionUtil.isInstanceStopped(serviceKeeperMaster)) {
            LogcatUtils.e("SDKInstance is not running");
            if (oAuthTokenCallback != null)
                oAuthTokenCallback.onError(URSException.create(669010, "SDKInstance is not running"));
            return;
        }
        // This check must follow the stopped guard; placed earlier, it would not change the
        // outcome for null callbacks but would hide the log line.
        if (oAuthTokenCallback == null) return;
        IAuthLoginApi loginModule = serviceKeeperMaster.obtainProxyOrNull(ServiceController.Service.loginModuleSuid);
        if (loginModule == null) {
            oAuthTokenCallback.onError(URSException.create(669016, "LoginModule is null"));
        } else {
            // The varargs are forwarded as one array; with no extra arguments the module receives
            // an empty array, not null.
            loginModule.loginByAliPayOauth(activity, oAuthTokenCallback, strings);
        }
    }

    /**
     * Short overload: after its own guard it calls the six-argument loginByMail with needReceive
     * false and no captcha listener, which checks the stopped state a second time.
     */
    @Override
    public void loginByMail(String account, String password, Activity activity, URSCallback<MailAccount> callback) {
        if (ExtensionUtil.isInstanceStopped(serviceKeeperMaster)) {
            LogcatUtils.e("SDKInstance is not running");
            if (callback != null)
                callback.onError(URSException.create(669010, "SDKInstance is not running"));
            return;
        }
        loginByMail(account, password, false, activity, callback, null);
    }

    /**
     * Takes no input beyond the callback; the login module drives the one-pass flow and returns a
     * URSPhoneAccount.
     */
    @Override
    public void loginByOnePass(URSCallback<URSPhoneAccount> callback) {
        if (ExtensionUtil.isInstanceStopped(serviceKeeperMaster)) {
            LogcatUtils.e("SDKInstance is not running");
            if (callback != null)
                callback.onError(URSException.create(669010, "SDKInstance is not running"));
            return;
        }
        ExtensionUtil.withLoginModule(serviceKeeperMaster, callback, new NFunc2<ILoginModule, URSCallback<URSPhoneAccount>>() {
            @Override
            public void call(ILoginModule iLoginModule, URSCallback<URSPhoneAccount> callback) {
                iLoginModule.loginByOnePass(callback);
            }
        });

    }

    /**
     * All six arguments are captured by the anonymous function and forwarded in order;
     * captchaListener and activity are passed through even when null.
     */
    @Override
    public void loginByPhoneNum(final String phoneNum, final String smsCode, final boolean needReceive, final Activity activity, final URSCallback<URSPhoneAccount> callback, final CaptchaListener captchaListener) {
        if (ExtensionUtil.isInstanceStopped(serviceKeeperMaster)) {
            LogcatUtils.e("SDKInstance is not running");
            if (callback != null)
                callback.onError(URSException.create(669010, "SDKInstance is not running"));
            return;
        }
        ExtensionUtil.withLoginModule(serviceKeeperMaster, callback, new NFunc2<ILoginModule, URSCallback<URSPhoneAccount>>() {
            @Override
            public void call(ILoginModule iLoginModule, URSCallback<URSPhoneAccount> callback) {
                iLoginModule.loginByPhoneNum(phoneNum, smsCode, needReceive, activity, callback, captchaListener);
            }
        });
    }

    /**
     * Same OAuth pattern as loginByAliPayOauth, including the silent return on a null callback and
     * error 669016 when the proxy is absent.
     */
    @Override
    public void loginByQQOauth(Activity activity, URSCallback<OAuthToken> oAuthTokenCallback, String... strings) {
        if (ExtensionUtil.isInstanceStopped(serviceKeeperMaster)) {
            LogcatUtils.e("SDKInstance is not running");
            if (oAuthTokenCallback != null)
                oAuthTokenCallback.onError(URSException.create(669010, "SDKInstance is not running"));
            return;
        }
        if (oAuthTokenCallback == null) return;
        IAuthLoginApi loginModule = serviceKeeperMaster.obtainProxyOrNull(ServiceController.Service.loginModuleSuid);
        if (loginModule == null) {
            oAuthTokenCallback.onError(URSException.create(669016, "LoginModule is null"));
        } else {
            loginModule.loginByQQOauth(activity, oAuthTokenCallback, strings);
        }
    }

    /**
     * Uses the same QR id and token pair as checkQRCode but calls the module's login method,
     * yielding a LoginResult.
     */
    @Override
    public void loginByQRCode(final String qrId, final String qrToken, final URSCallback<LoginResult> callback) {
        if (ExtensionUtil.isInstanceStopped(serviceKeeperMaster)) {
            LogcatUtils.e("SDKInstance is not running");
            if (callback != null)
                callback.onError(URSException.create(669010, "SDKInstance is not running"));
            return;
        }
        ExtensionUtil.withLoginModule(serviceKeeperMaster, callback, new NFunc2<ILoginModule, URSCallback<LoginResult>>() {
            @Override
            public void call(ILoginModule iLoginModule, URSCallback<LoginResult> callback) {
                iLoginModule.loginByQRCode(qrId, qrToken, callback);
            }
        });
    }

    /**
     * Mail counterpart of loginByQRCode, with identical guard and delegation.
     */
    @Override
    public void loginByQRCodeForMail(final String qrId, final String qrToken, final URSCallback<LoginResult> callback) {
        if (ExtensionUtil.isInstanceStopped(serviceKeeperMaster)) {
            LogcatUtils.e("SDKInstance is not running");
            if (callback != null)
                callback.onError(URSException.create(669010, "SDKInstance is not running"));
            return;
        }
        ExtensionUtil.withLoginModule(serviceKeeperMaster, callback, new NFunc2<ILoginModule, URSCallback<LoginResult>>() {
            @Override
            public void call(ILoginModule iLoginModule, URSCallback<LoginResult> callback) {
                iLoginModule.loginByQRCodeForMail(qrId, qrToken, callback);
            }
        });

    }

    /**
     * Forwards a phone number with an SMS code already received by the user.
     */
    @Override
    public void loginBySMS(final String phoneNum, final String smsCode, final URSCallback<URSPhoneAccount> callback) {
        if (ExtensionUtil.isInstanceStopped(serviceKeeperMaster)) {
            LogcatUtils.e("SDKInstance is not running");
            if (callback != null)
                callback.onError(URSException.create(669010, "SDKInstance is not running"));
            return;
        }
        ExtensionUtil.withLoginModule(serviceKeeperMaster, callback, new NFunc2<ILoginModule, URSCallback<URSPhoneAccount>>() {
            @Override
            public void call(ILoginModule iLoginModule, URSCallback<URSPhoneAccount> callback) {
                iLoginModule.loginBySMS(phoneNum, smsCode, callback);
            }
        });
    }

    /**
     * Takes only the phone number; the module handles the upstream-SMS flow, with no code passed
     * in from here.
     */
    @Override
    public void loginByUpSMS(final String phoneNum, final URSCallback<URSPhoneAccount> callback) {
        if (ExtensionUtil.isInstanceStopped(serviceKeeperMaster)) {
            LogcatUtils.e("SDKInstance is not running");
            if (callback != null)
                callback.onError(URSException.create(669010, "SDKInstance is not running"));
            return;
        }
        ExtensionUtil.withLoginModule(serviceKeeperMaster, callback, new NFunc2<ILoginModule, URSCallback<URSPhoneAccount>>() {
            @Override
            public void call(ILoginModule iLoginModule, URSCallback<URSPhoneAccount> callback) {
                iLoginModule.loginByUpSMS(phoneNum, callback);
            }
        });
    }

    /**
     * Same OAuth pattern as the other third-party logins; here the parameter is named callback,
     * and the same null and missing-proxy rules apply.
     */
    @Override
    public void loginByWechatOauth(Activity activity, URSCallback<OAuthToken> callback, String... strings) {
        if (ExtensionUtil.isInstanceStopped(serviceKeeperMaster)) {
            LogcatUtils.e("SDKInstance is not running");
            if (callback != null)
                callback.onError(URSException.create(669010, "SDKInstance is not running"));
            return;
        }
        if (callback == null) return;
        IAuthLoginApi loginModule = serviceKeeperMaster.obtainProxyOrNull(ServiceController.Service.loginModuleSuid);
        if (loginModule == null) {
            callback.onError(URSException.create(669016, "LoginModule is null"));
        } else {
            loginModule.loginByWechatOauth(activity, callback, strings);
        }
    }

    /**
     * Same OAuth pattern as loginByAliPayOauth, forwarding to the Weibo method of the auth proxy.
     */
    @Override
    public void loginByWeiboOauth(Activity activity, URSCallback<OAuthToken> oAuthTokenCallback, String... strings) {
        if (ExtensionUtil.isInstanceStopped(serviceKeeperMaster)) {
            LogcatUtils.e("SDKInstance is not running");
            if (oAuthTokenCallback != null)
                oAuthTokenCallback.onError(URSException.create(669010, "SDKInstance is not running"));
            return;
        }
        if (oAuthTokenCallback == null) return;
        IAuthLoginApi loginModule = serviceKeeperMaster.obtainProxyOrNull(ServiceController.Service.loginModuleSuid);
        if (loginModule == null) {
            oAuthTokenCallback.onError(URSException.create(669016, "LoginModule is null"));
        } else {
            loginModule.loginByWeiboOauth(activity, oAuthTokenCallback, strings);
        }
    }

    /**
     * The result type is Object, so callers get an untyped success value from the module.
     */
    @Override
    public void loginMailBySMS(final String mail, final String smsCode, final URSCallback<Object> callback) {
        if (ExtensionUtil.isInstanceStopped(serviceKeeperMaster)) {
            LogcatUtils.e("SDKInstance is not running");
            if (callback != null)
                callback.onError(URSException.create(669010, "SDKInstance is not running"));
            return;
        }
        ExtensionUtil.withLoginModule(serviceKeeperMaster, callback, new NFunc2<ILoginModule, URSCallback<Object>>() {
            @Override
            public void call(ILoginModule iLoginModule, URSCallback<Object> callback) {
                iLoginModule.loginMailBySMS(mail, smsCode, callback);
            }
        });
    }

    /**
     * Mail variant of the upstream-SMS login; takes only the mail address.
     */
    @Override
    public void loginMailByUpSMS(final String mail, final URSCallback<Object> callback) {
        if (ExtensionUtil.isInstanceStopped(serviceKeeperMaster)) {
            LogcatUtils.e("SDKInstance is not running");
            if (callback != null)
                callback.onError(URSException.create(669010, "SDKInstance is not running"));
            return;
        }
        ExtensionUtil.withLoginModule(serviceKeeperMaster, callback, new NFunc2<ILoginModule, URSCallback<Object>>() {
            @Override
            public void call(ILoginModule iLoginModule, URSCallback<Object> callback) {
                iLoginModule.loginMailByUpSMS(mail, callback);
            }
        });
    }

    /**
     * Despite sharing the login module, this logout takes a mail address and reports through a
     * callback, unlike authLogout, which has none.
     */
    @Override
    public void logout(final String mail, final URSCallback<Object> callback) {
        if (ExtensionUtil.isInstanceStopped(serviceKeeperMaster)) {
            LogcatUtils.e("SDKInstance is not running");
            if (callback != null)
                callback.onError(URSException.create(669010, "SDKInstance is not running"));
            return;
        }
        ExtensionUtil.withLoginModule(serviceKeeperMaster, callback, new NFunc2<ILoginModule, URSCallback<Object>>() {
            @Override
            public void call(ILoginModule iLoginModule, URSCallback<Object> callback) {
                iLoginModule.logout(mail, callback);
            }
        });
    }

    /**
     * Forwards a raw Android activity result to the auth proxy with no channel; it is dropped
     * without notice when stopped or when the proxy is missing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (ExtensionUtil.isInstanceStopped(serviceKeeperMaster)) {
            LogcatUtils.e("SDKInstance is not running");
            return;
        }
        IAuthLoginApi loginModule = serviceKeeperMaster.obtainProxyOrNull(ServiceController.Service.loginModuleSuid);
        if (loginModule != null) loginModule.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Asks the login module to send a check SMS for a mail account; the outcome arrives as
     * ReceiveSMSResult.
     */
    @Override
    public void receiveMailCheckSMS(final String mail, final URSCallback<ReceiveSMSResult> callback) {
        if (ExtensionUtil.isInstanceStopped(serviceKeeperMaster)) {
            LogcatUtils.e("SDKInstance is not running");
            if (callback != null)
                callback.onError(URSException.create(669010, "SDKInstance is not running"));
            return;
        }
        ExtensionUtil.withLoginModule(serviceKeeperMaster, callback, new NFunc2<ILoginModule, URSCallback<ReceiveSMSResult>>() {
            @Override
            public void call(ILoginModule iLoginModule, URSCallback<ReceiveSMSResult> callback) {
                iLoginModule.receiveMailCheckSMS(mail, callback);
            }
        });
    }

    /**
     * Same argument shape as receiveSMSCode but routed to the register-code method, so the two
     * must not be swapped.
     */
    @Override
    public void receivePhoneAccountRegisterSMSCode(final String phoneNum, final Activity activity, final URSCallback<ReceiveSMSResult> callback, final CaptchaListener captchaListener) {
        if (ExtensionUtil.isInstanceStopped(serviceKeeperMaster)) {
            LogcatUtils.e("SDKInstance is not running");
            if (callback != null)
                callback.onError(URSException.create(669010, "SDKInstance is not running"));
            return;
        }
        ExtensionUtil.withLoginModule(serviceKeeperMaster, callback, new NFunc2<ILoginModule, URSCallback<ReceiveSMSResult>>() {
            @Override
            public void call(ILoginModule iLoginModule, URSCallback<ReceiveSMSResult> callback) {
                iLoginModule.receivePhoneAccountRegisterSMSCode(phoneNum, activity, callback, captchaListener);
            }
        });
    }

    /**
     * activity and captchaListener are forwarded for the module to use; both may be null from this
     * layer's view.
     */
    @Override
    public void receiveSMSCode(final String phoneNum, final Activity activity, final URSCallback<ReceiveSMSResult> callback, final CaptchaListener captchaListener) {
        if (ExtensionUtil.isInstanceStopped(serviceKeeperMaster)) {
            LogcatUtils.e("SDKInstance is not running");
            if (callback != null)
                callback.onError(URSException.create(669010, "SDKInstance is not running"));
            return;
        }
        ExtensionUtil.withLoginModule(serviceKeeperMaster, callback, new NFunc2<ILoginModule, URSCallback<ReceiveSMSResult>>() {
            @Override
            public void call(ILoginModule iLoginModule, URSCallback<ReceiveSMSResult> callback) {
                iLoginModule.receiveSMSCode(phoneNum, activity, callback, captchaListener);
            }
        });

    }

    /**
     * Forwards phone number, received SMS code and password in that order.
     */
    @Override
    public void registerPhoneAccountBySMS(final String phoneNum, final String smsCode, final String passwd, final URSCallback<URSPhoneAccount> callback) {
        if (ExtensionUtil.isInstanceStopped(serviceKeeperMaster)) {
            LogcatUtils.e("SDKInstance is not running");
            if (callback != null)
                callback.onError(URSException.create(669010, "SDKInstance is not running"));
            return;
        }
        ExtensionUtil.withLoginModule(serviceKeeperMaster, callback, new NFunc2<ILoginModule, URSCallback<URSPhoneAccount>>() {
            @Override
            public void call(ILoginModule iLoginModule, URSCallback<URSPhoneAccount> callback) {
                iLoginModule.registerPhoneAccountBySMS(phoneNum, smsCode, passwd, callback);
            }
        });
    }

    /**
     * Upstream-SMS registration: no SMS code is supplied, only the phone number and password.
     */
    @Override
    public void registerPhoneAccountByUpSMS(final String phoneNum, final String passwd, final URSCallback<URSPhoneAccount> callback) {
        if (ExtensionUtil.isInstanceStopped(serviceKeeperMaster)) {
            LogcatUtils.e("SDKInstance is not running");
            if (callback != null)
                callback.onError(URSException.create(669010, "SDKInstance is not running"));
            return;
        }
        ExtensionUtil.withLoginModule(serviceKeeperMaster, callback, new NFunc2<ILoginModule, URSCallback<URSPhoneAccount>>() {
            @Override
            public void call(ILoginModule iLoginModule, URSCallback<URSPhoneAccount> callback) {
                iLoginModule.registerPhoneAccountByUpSMS(phoneNum, passwd, callback);
            }
        });
    }

    /**
     * Takes only a callback; the phone number itself is produced by the login module.
     */
    @Override
    public void requestPhoneNum(URSCallback<String> callback) {
        if (ExtensionUtil.isInstanceStopped(serviceKeeperMaster)) {
            LogcatUtils.e("SDKInstance is not running");
            if (callback != null)
                callback.onError(URSException.create(669010, "SDKInstance is not running"));
            return;
        }
        ExtensionUtil.withLoginModule(serviceKeeperMaster, callback, new NFunc2<ILoginModule, URSCallback<String>>() {
            @Override
            public void call(ILoginModule loginModule, URSCallback<String> callback) {
                loginModule.requestPhoneNum(callback);
            }
        });
    }

    @Override
    public void requestTicketByToken(final String token, @NonNull URSCallback<Token2Ticket> callback) {
        if (ExtensionUtil.isInstanceStopped(serviceKeeperMaster)) {
            LogcatUtils.e("SDKInstance is not running");
            if (callback != null)
                callback.onError(URSException.create(669010, "SDKInstance is not running"));
            return;
        }
        ExtensionUtil.withLoginModule(serviceKeeperMaster, callback, new NFunc2<ILoginModule, URSCallback<Token2Ticket>>() {
            @Override
            public void call(ILoginModule iLoginModule, URSCallback<Token2Ticket> callback) {
                iLoginModule.requestTicketByToken(token, callback);
            }
        });
    }

    /**
     * The interval is passed unchecked, so zero or negative values reach the module as given;
     * nothing is set when stopped or without a proxy.
     */
    @Override
    public void setMinCallInterval(long interval) {
        if (ExtensionUtil.isInstanceStopped(serviceKeeperMaster)) {
            LogcatUtils.e("SDKInstance is not running");
            return;
        }
        IAuthLoginApi loginModule = serviceKeeperMaster.obtainProxyOrNull(ServiceController.Service.loginModuleSuid);
        if (loginModule != null) loginModule.setMinCallInterval(interval);
    }

    /**
     * Unlike most methods, a stopped instance throws URSException with code 669010 here, so
     * callers must handle it; a missing proxy still ignores the list silently.
     */
    @Override
    public void setUpAuthConfigs(List<AuthConfig> list) throws URSException {
        if (ExtensionUtil.isInstanceStopped(serviceKeeperMaster)) {
            LogcatUtils.e("SDKInstance is not running");
            throw URSException.create(669010, "SDKInstance is not running");
        }
        IAuthLoginApi loginModule = serviceKeeperMaster.obtainProxyOrNull(ServiceController.Service.loginModuleSuid);
        if (loginModule != null) loginModule.setUpAuthConfigs(list);
    }

    /**
     * Same throwing guard as setUpAuthConfigs, but the login proxy is used through its
     * IOnePassLoginApi view.
     */
    @Override
    public void updateBusinessId(String businessId) throws URSException {
        if (ExtensionUtil.isInstanceStopped(serviceKeeperMaster)) {
            LogcatUtils.e("SDKInstance is not running");
            throw URSException.create(669010, "SDKInstance is not running");
        }
        IOnePassLoginApi loginModule = serviceKeeperMaster.obtainProxyOrNull(ServiceController.Service.loginModuleSuid);
        if (loginModule != null) loginModule.updateBusinessId(businessId);
    }

    /**
     * The only method that looks up the SDK-log service id; a missing log proxy skips the upload
     * silently.
     */
    @Override
    public void uploadImmediately() {
        if (ExtensionUtil.isInstanceStopped(serviceKeeperMaster)) {
            LogcatUtils.e("SDKInstance is not running");
            return;
        }
        ISDKLogModule module = serviceKeeperMaster.obtainProxyOrNull(ServiceController.Service.sdkLogModuleSuid);
        if (module != null) module.uploadImmediately();
    }

    /**
     * Channel-specific overload of authLogout with the same silent behavior when stopped or
     * without a proxy.
     */
    @Override
    public void authLogout(AuthChannel channel) {
        if (ExtensionUtil.isInstanceStopped(serviceKeeperMaster)) {
            LogcatUtils.e("SDKInstance is not running");
            return;
        }
        IAuthLoginApi loginModule = serviceKeeperMaster.obtainProxyOrNull(ServiceController.Service.loginModuleSuid);
        if (loginModule != null) loginModule.authLogout(channel);
    }

    /**
     * Full mail login used by the short overload; needReceive and captchaListener are forwarded
     * unchanged to the login module.
     */
    @Override
    public void loginByMail(final String account, final String password, final boolean needReceive, final Activity activity, final URSCallback<MailAccount> callback, final CaptchaListener captchaListener) {
        if (ExtensionUtil.isInstanceStopped(serviceKeeperMaster)) {
            LogcatUtils.e("SDKInstance is not running");
            if (callback != null)
                callback.onError(URSException.create(669010, "SDKInstance is not running"));
            return;
        }
        ExtensionUtil.withLoginModule(serviceKeeperMaster, callback, new NFunc2<ILoginModule, URSCallback<MailAccount>>() {
            @Override
            public void call(ILoginModule iLoginModule, URSCallback<MailAccount> callback) {
                iLoginModule.loginByMail(account, password, needReceive, activity, callback, captchaListener);
            }
        });
    }

    /**
     * Channel-aware overload of onActivityResult; the channel is passed first so the auth proxy
     * can route the Android result to the matching login flow.
     */
    @Override
    public void onActivityResult(AuthChannel channel, int requestCode, int resultCode, Intent data) {
        if (ExtensionUtil.isInstanceStopped(serviceKeeperMaster)) {
            LogcatUtils.e("SDKInstance is not running");
            return;
        }
        IAuthLoginApi loginModule = serviceKeeperMaster.obtainProxyOrNull(ServiceController.Service.loginModuleSuid);
        if (loginModule != null) loginModule.onActivityResult(channel, requestCode, resultCode, data);
    }
}
