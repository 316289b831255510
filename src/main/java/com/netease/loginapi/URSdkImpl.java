/*
 * Bridges the public account API onto one shared login instance. Most request methods follow the
 * same steps: pick a URSAPI stamp, wrap the reply in a CompatCallback bound to the shared builder,
 * start the asynchronous call on ursInstance, and return the stamp's code at once so the caller
 * can match the later reply. Each callback's convertResult turns the instance's model object into
 * the exposed value type. processAllError is the other half: given a failed call's level, code and
 * extra object, it chooses a toast, a dialog that opens a web page, or an SMS composer, and
 * returns the message it showed, if any. The only non-final field is lastUserName, which mail
 * login sets and the 412201 error page address later reads.
 */
package com.netease.loginapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.netease.loginapi.compat.CompatCallback;
import com.netease.am.expose.Reserved;
import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPIBuilder;
import com.netease.loginapi.expose.URSAPICallback;
import com.netease.loginapi.expose.URSAPIs;
import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.expose.vo.LoginOptions;
import com.netease.loginapi.expose.vo.MobileRegisterInfo;
import com.netease.loginapi.expose.vo.MobileSecureCenter;
import com.netease.loginapi.expose.vo.MobileSecureCenterUrlConfig;
import com.netease.loginapi.expose.vo.SmsUnlockCode;
import com.netease.loginapi.expose.vo.URSAccount;
import com.netease.loginapi.expose.vo.URSCaptchaConfiguration;
import com.netease.loginapi.expose.vo.URSErrorInfo;
import com.netease.loginapi.expose.vo.URSMailAccount;
import com.netease.loginapi.expose.vo.WebTicket;
import com.netease.loginapi.library.vo.QueryPhoneExistResult;
import com.netease.loginapi.library.vo.RAquireSmsCode;
import com.netease.loginapi.library.vo.SecondCheck;
import com.netease.loginapi.ursuiwidget.activity.WebviewActivity;
import ray.toolkit.pocketx.widgets.dialog.DialogBuilder;
import com.netease.nis.captcha.CaptchaListener;
import com.netease.urs.URSInstance;
import com.netease.urs.model.CheckTokenResult;
import com.netease.urs.model.LoginResult;
import com.netease.urs.model.MailAccount;
import com.netease.urs.model.PhoneAccountCheckResult;
import com.netease.urs.model.ReceiveSMSResult;
import com.netease.urs.model.Token2Ticket;
import com.netease.urs.model.URSPhoneAccount;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * Every dependency comes from the builder in the constructor, so the builder must already hold its
 * config and login instance before this object is built.
 */
public final class URSdkImpl implements URSAPIs {
    /**
     * Always an application context, so an Activity passed to the constructor is never kept beyond
     * its own lifetime.
     */
    private final Context appContext;
    private final URSAPIBuilder builder;
    private final NEConfig config;
    private final URSInstance ursInstance;
    /**
     * Null until the first mail login, which is the only place that sets it; mobile logins leave
     * it unchanged. processAllError reads it to fill the username of the default password-change
     * page for error 412201.
     */
    private String lastUserName;

    public URSdkImpl(Context context, URSAPIBuilder builder) {
        // A null context falls back to URSdk.getContext(). getApplicationContext is then taken on
        // whichever context is used.
        this.appContext = (context == null ? URSdk.getContext() : context).getApplicationContext();
        this.builder = builder;
        this.config = builder.getConfig();
        this.ursInstance = builder.getDavinciInstance();
    }

    /**
     * Shows the server-described dialog only when the message, button text and url are all
     * non-empty. Returning true tells processAllError the error has been handled and it must stop.
     * A null activity or null info returns false, so the normal error handling runs instead.
     */
    private boolean showWebErrorDialog(final Activity activity, final URSErrorInfo ursErrorInfo) {
        if (ursErrorInfo == null || activity == null) {
            return false;
        }
        if (!TextUtils.isEmpty(ursErrorInfo.getCnMsg()) && !TextUtils.isEmpty(ursErrorInfo.getBtn()) && !TextUtils.isEmpty(ursErrorInfo.getUrl())) {
            showAlertDialog(activity, null, ursErrorInfo.getCnMsg(), ursErrorInfo.getBtn(), new AlertClickListener() {
                @Override
                public boolean onClick(View v, DialogBuilder dialog) {
                    // The intent is built on the SDK context but started from the activity, and
                    // the page address travels in the "url" extra, which WebviewActivity is given
                    // to load.
                    Intent intent = new Intent(URSdk.getContext(), WebviewActivity.class);
                    intent.putExtra("url", ursErrorInfo.getUrl());
                    activity.startActivity(intent);
                    return false;
                }
            });
            return true;
        }
        return false;
    }

    private void showToast(String content) {
        // Uses the application context, so toasts still work when no Activity is available.
        Toast.makeText(getApplicationContext(), content, Toast.LENGTH_LONG).show();
    }

    @Override
    public Context getApplicationContext() {
        return this.appContext == null ? URSdk.getContext() : this.appContext;
    }

    @Override
    public int requestLogout() {
        // Logs out the token stored in the config.
        return requestLogout(config.getToken());
    }

    @Override
    public int requestLogout(String token) {
        URSAPI stamp = URSAPI.URS_LOGOUT;
        // The logout reply is passed through unchanged, so listeners receive whatever object the
        // instance produced.
        CompatCallback<Object> callback = new CompatCallback<Object>(stamp, builder) {
            @Override
            public Object convertResult(int type, Object result) {
                return result;
            }
        };
        ursInstance.logout(token, callback);
        // The code is returned before the network call completes; the outcome is reported later
        // through the CompatCallback tagged with the same stamp.
        return stamp.code;
    }

    @Override
    public int requestCheckToken() {
        return requestCheckToken(isMobileAccountName(config.getUserName()) || config.getAccountType() == LoginOptions.AccountType.MOBILE ?
            LoginOptions.AccountType.MOBILE : LoginOptions.AccountType.EMAIL, config.getToken());
    }

    @Override
    public int requestCheckToken(LoginOptions.AccountType accountType, final String token) {
        // The account type only selects the stamp. The same checkToken call is made for both
        // types, so it changes only how the reply is labelled.
        URSAPI stamp = accountType == LoginOptions.AccountType.MOBILE ? URSAPI.CHECK_MOBILE_TOKEN : URSAPI.CHECK_TOKEN;
        CompatCallback<CheckTokenResult> callback = new CompatCallback<CheckTokenResult>(stamp, builder) {
            @Override
            public Object convertResult(int type, CheckTokenResult result) {
                // CheckTokenResult has no token, so the token argument, captured as final, is put
                // into the account. The alias user fills two slots, and hasPassword becomes 1 or
                // 0.
                return new URSAccount(result.getUsername(), result.getAliasuser(), token, result.getAliasuser(),
                    result.hasPassword() ? 1 : 0, result.getProduct(), result.getVerifyTime());
            }
        };
        ursInstance.checkToken(token, callback);
        return stamp.code;
    }

    @Override
    public int requestInitMobApp() {
        URSAPI stamp = URSAPI.SDK_INIT;
        CompatCallback<String> callback = new CompatCallback<String>(stamp, builder) {
            @Override
            public Object convertResult(int type, String result) {
                return result;
            }
        };
        // Asks the instance to make sure it is initialised; the reply string is forwarded as is.
        ursInstance.ensureInit(callback);
        return stamp.code;
    }

    @Override
    public int requestURSLogin(String userName, String password, URSCaptchaConfiguration configuration) {
        // Passes needMD5 true by default, which keeps the default LoginOptions settings.
        return requestURSLogin(userName, password, true, configuration);
    }

    @Override
    public int requestURSLogin(final String userName, String password, boolean needMD5, URSCaptchaConfiguration configuration) {
        LoginOptions options = new LoginOptions();
        // needMD5 false turns off password encryption in the options; true leaves the defaults
        // untouched.
        if (!needMD5) {
            options.disablePasswordEncrypt();
        }
        return requestURSLogin(userName, password, options, configuration);
    }

    @Override
    public int requestURSLogin(String userName, String password, LoginOptions options, URSCaptchaConfiguration configuration) {
        return requestURSLogin(userName, password, options, configuration, null);
    }

    @Override
    public int requestURSLogin(String userName, String password, LoginOptions options, URSCaptchaConfiguration configuration, CaptchaListener listener) {
        // A null options is replaced by defaults so that the field reads below cannot fail.
        if (options == null) {
            options = new LoginOptions();
        }
        //处理手机号登陆
        if (options.accuntType == LoginOptions.AccountType.MOBILE) {
            // Mobile login takes its own path. It does not record lastUserName and does not apply
            // the password length fix.
            return loginByPhoneNumber(userName, password, options, configuration, listener);
        }
        this.lastUserName = userName;
        String passwordUseToLogin = password;
        // The length fix runs only on a password that is not already hashed. An already hashed
        // password is sent as given.
        if (!options.alreadyMD5Password) {
            passwordUseToLogin = LoginOptions.fixLenOfPasswordBefore09(userName, password);
        }
        URSAPI stamp = URSAPI.LOGIN;
        // configuration must not be null. The activity is null when there is no reference or the
        // referent has been collected, and the cast assumes the referenced context is an Activity.
        WeakReference<Context> reference = configuration.getActivityRef();
        final Activity activity = reference == null ? null : (Activity) reference.get();
        CompatCallback<MailAccount> callback = new CompatCallback<MailAccount>(stamp, builder) {
            @Override
            public Object convertResult(int type, MailAccount result) {

                return new URSMailAccount(result.getUsername(), result.getAliasuser(), result.getToken());
            }

            @Override
            public void onSuccess(int type, MailAccount result) {
                // Reply type 12040 comes back as a success but means the login needs a second
                // check. It is turned into an onError with a SecondCheck, so the caller never gets
                // an account for it.
                if (12040 == type) {
                    int errorType = getDefaultErrorType(type);

                    URSAPICallback callback = builder.getCallback();
                    SecondCheck check;
                    String msg = result.getUpMsg();
                    String number = result.getUpNum();
                    // The flag is "1" when either the up message or the up number is empty, and
                    // "0" only when both are present. For example, msg "X" with an empty number
                    // gives "1".
                    check = new SecondCheck(result.getMobile(), TextUtils.isEmpty(msg) || TextUtils.isEmpty(number) ? "1" : "0", result.getTicket(), msg, number);
                    if (callback != null) {
                        // When the builder has no callback, the second-check request is dropped
                        // silently.
                        callback.onError(stamp, errorType, 428, -1, "需要二次验证!", check, builder.getTag());
                    }
                } else {

                    // Any other reply type goes through the normal conversion into a
                    // URSMailAccount.
                    super.onSuccess(type, result);
                }
            }
        };
        // The instance is told the password is hashed when it was hashed beforehand or when
        // encryption is enabled.
        boolean isMd5 = options.alreadyMD5Password || options.encryptPassword;
        ursInstance.loginByMail(userName, passwordUseToLogin, isMd5, activity, callback, listener);
        return stamp.code;
    }

    private int loginByPhoneNumber(String phoneNumber, String password, LoginOptions options, URSCaptchaConfiguration configuration, CaptchaListener listener) {
        URSAPI stamp = URSAPI.MOBILE_LOGIN;
        WeakReference<Context> reference = configuration.getActivityRef();
        Activity activity = reference == null ? null : (Activity) reference.get();
        // Same hashing rule as mail login. The password itself is passed through without the
        // length fix.
        boolean isMd5 = options.alreadyMD5Password || options.encryptPassword;
        CompatCallback<URSPhoneAccount> callback = new CompatCallback<URSPhoneAccount>(stamp, builder) {


            @Override
            public Object convertResult(int type, URSPhoneAccount result) {
                return new URSAccount(result.getUsername(), result.getAliasuser(),
                    result.getToken(), result.getAliasuser(), result.hasPassword() ? 1 : 0, result.getProduct(),
                    result.getVerifyTime()
                );
            }
        };
        ursInstance.loginByPhoneNum(phoneNumber, password, isMd5, activity,
            callback, listener);
        return stamp.code;
    }

    private boolean isMobileAccountName(String userName) {
        // A null name counts as not mobile.
        return userName == null ? false : userName.endsWith("@mobile.163.com");
    }

    @Override
    public int sendSecondCheckVerifyCode(String mailNumber) {
        URSAPI stamp = URSAPI.SEND_SECOND_CHECK_VERIFY_CODE;
        CompatCallback<ReceiveSMSResult> callback = new CompatCallback<ReceiveSMSResult>(stamp, builder) {
            @Override
            public Object convertResult(int type, ReceiveSMSResult result) {
                return result;
            }
        };
        ursInstance.receiveMailCheckSMS(mailNumber, callback);
        return stamp.code;
    }

    @Override
    public int confirmSecondCheck(String ticket, String verificationCode) {
        URSAPI stamp = URSAPI.CONFIRM_SECOND_CHECK;
        CompatCallback<Object> callback = new CompatCallback<Object>(stamp, builder) {
            @Override
            public Object convertResult(int type, Object result) {
                return result;
            }
        };
        // An empty verification code selects loginMailByUpSMS with only the ticket; otherwise the
        // code is checked with loginMailBySMS.
        if (TextUtils.isEmpty(verificationCode)) {
            ursInstance.loginMailByUpSMS(ticket, callback);
        } else {
            ursInstance.loginMailBySMS(ticket, verificationCode, callback);
        }
        return stamp.code;
    }

    @Override
    public int aquireSmsCode(String phoneNumber, URSCaptchaConfiguration configuration) {
        // Type 1 routes to receiveSmsCode.
        return aquireSmsCode(1, phoneNumber, configuration);
    }

    private int receiveSmsCode(final String phoneNumber, URSCaptchaConfiguration configuration, CaptchaListener listener) {
        URSAPI stamp = URSAPI.AQUIRE_SMS_CODE;
        WeakReference<Context> reference = configuration.getActivityRef();
        final Activity activity = reference == null ? null : (Activity) reference.get();
        CompatCallback<ReceiveSMSResult> callback = new CompatCallback<ReceiveSMSResult>(stamp, builder) {
            @Override
            public Object convertResult(int type, ReceiveSMSResult result) {
                // The reply is reduced to the up message, up code and captcha type that the caller
                // needs to continue.
                return new RAquireSmsCode(result.getUpMessage(), result.getUpCode(),
                    result.getCaptchaType());
            }
        };
        ursInstance.receiveSMSCode(phoneNumber, activity, callback, listener);
        return stamp.code;
    }

    private int receiveRegisterSmsCode(final String phoneNumber, URSCaptchaConfiguration configuration, CaptchaListener listener) {
        URSAPI stamp = URSAPI.AQUIRE_SMS_CODE_FOR_MOBILE_REGISTER;
        WeakReference<Context> reference = configuration.getActivityRef();
        final Activity activity = reference == null ? null : (Activity) reference.get();
        CompatCallback<ReceiveSMSResult> callback = new CompatCallback<ReceiveSMSResult>(stamp, builder) {
            @Override
            public Object convertResult(int type, ReceiveSMSResult result) {
                return new RAquireSmsCode(result.getUpMessage(), result.getUpCode(), result.getCaptchaType());
            }
        };
        // Same as receiveSmsCode but with the register stamp and the register SMS call, so
        // processAllError can tell the two apart.
        ursInstance.receivePhoneAccountRegisterSMSCode(phoneNumber, activity, callback, listener);
        return stamp.code;
    }

    @Override
    public int aquireSmsCode(int type, String phoneNumber, URSCaptchaConfiguration configuration) {
        return aquireSmsCode(type, phoneNumber, configuration, null);
    }

    @Override
    public int aquireSmsCode(int type, String phoneNumber, URSCaptchaConfiguration configuration, CaptchaListener listener) {
        // Type 1 gets an SMS code for login and type 2 for mobile registration. Any other value
        // throws a URSException at once instead of reporting through the callback, so no stamp
        // code is returned.
        switch (type) {
            case 1:
                return receiveSmsCode(phoneNumber, configuration, listener);
            case 2:
                return receiveRegisterSmsCode(phoneNumber, configuration, listener);
        }
        throw new URSException(536870912, 2030, -1,
            new Exception("Intent code not allowed"));

    }

    @Override
    public int qrVerify(String qrKey) {
        URSAPI stamp = URSAPI.QR_VERIFY;
        CompatCallback<LoginResult> callback = new CompatCallback<LoginResult>(stamp, builder) {
            @Override
            public Object convertResult(int type, LoginResult result) {
                return result;
            }
        };
        // Uses the token from the instance's current login result, not the config token, so a
        // login must have completed on this instance first.
        ursInstance.checkQRCode(qrKey, ursInstance.getLoginResult().getToken(), callback);
        return stamp.code;
    }

    @Override
    public int qrAuthVerify(String qrAuthKey, String device) {
        URSAPI stamp = URSAPI.QR_AUTH_VERIFY;
        CompatCallback<LoginResult> callback = new CompatCallback<LoginResult>(stamp, builder) {
            @Override
            public Object convertResult(int type, LoginResult result) {
                return result;
            }
        };
        ursInstance.loginByQRCode(qrAuthKey, device, callback);
        return stamp.code;
    }

    @Override
    public int qrVerifyForMail(String qrKey) {
        // Shares the QR_VERIFY stamp with qrVerify, so the two replies cannot be told apart by
        // stamp alone.
        URSAPI stamp = URSAPI.QR_VERIFY;
        CompatCallback<LoginResult> callback = new CompatCallback<LoginResult>(stamp, builder) {
            @Override
            public Object convertResult(int type, LoginResult result) {
                return result;
            }
        };
        ursInstance.checkQRCodeForMail(qrKey, ursInstance.getLoginResult().getToken(), callback);
        return stamp.code;
    }

    @Override
    public int qrAuthVerifyForMail(String qrAuthKey, String device) {
        // Shares the QR_AUTH_VERIFY stamp with qrAuthVerify.
        URSAPI stamp = URSAPI.QR_AUTH_VERIFY;
        CompatCallback<LoginResult> callback = new CompatCallback<LoginResult>(stamp, builder) {
            @Override
            public Object convertResult(int type, LoginResult result) {
                return result;
            }
        };
        ursInstance.loginByQRCodeForMail(qrAuthKey, device, callback);
        return stamp.code;
    }

    @Override
    public int aquireWebTicket(String devictId, String channel, String ursUrl) {
        // Defaults to the token stored in the config.
        return aquireWebTicket(devictId, channel, ursUrl, config.getToken());
    }

    @Override
    public int aquireWebTicket(final String devictId, final String channel, String ursUrl, String token) {
        URSAPI stamp = URSAPI.AQUIRE_WEB_TICKET;
        CompatCallback<Token2Ticket> callback = new CompatCallback<Token2Ticket>(stamp, builder) {
            @Override
            public Object convertResult(int type, Token2Ticket result) {
                // Only the ticket and the authorised url are kept from the reply.
                return new WebTicket(result.getTicket(), result.getAuthorizedUrl());
            }
        };
        ursInstance.getWebLoginUrl(token, devictId, channel, ursUrl, callback);
        return stamp.code;
    }

    @Override
    public int exchangeTokenByCrossAppTicket(String ticket, String product) {
        return URSAPI.EXCHANGE_TOKEN_BY_TICKET.code;
    }

    @Override
    public int registerMobileAccount(MobileRegisterInfo mobileRegisterInfo) {
        URSAPI stamp = URSAPI.MOBILE_REGISTER;
        String phoneNumber = mobileRegisterInfo.getMobile();
        // The SMS code is held as upName. An empty code registers with
        // registerPhoneAccountByUpSMS, which takes no code; otherwise the code is verified with
        // registerPhoneAccountBySMS.
        String upName = mobileRegisterInfo.getSmsCode();
        String password = mobileRegisterInfo.getPassword();
        CompatCallback<URSPhoneAccount> callback = new CompatCallback<URSPhoneAccount>(stamp, builder) {
            @Override
            public Object convertResult(int type, URSPhoneAccount result) {
                return new URSAccount(result.getUsername(), result.getAliasuser(), result.getToken(), result.getAliasuser(),
                    result.hasPassword() ? 1 : 0, result.getProduct(), result.getVerifyTime());
            }
        };
        if (TextUtils.isEmpty(upName)) {
            ursInstance.registerPhoneAccountByUpSMS(phoneNumber, password, callback);
        } else {
            ursInstance.registerPhoneAccountBySMS(phoneNumber, upName, password, callback);
        }
        return stamp.code;
    }

    /**
     * Decides the user-facing reaction to one failed call and returns the toast text it showed. It
     * returns null when it showed a dialog instead, or when nothing applied. Server-supplied
     * information takes priority, then the error code.
     */
    @Override
    public String processAllError(final Activity activity, final URSAPI stamp, int levelType, int errorCode, String errorString, Object extObj) {
        URSErrorInfo ursErrorInfo = null;
        // A URSException with either of these two levels is handled by getExceptionMessage alone.
        // A URSException with any other level falls through with no error info.
        if (extObj instanceof URSException && (levelType == 1073741824 || levelType == 536870912)) {
            return getExceptionMessage(levelType, (URSException) extObj);

        } else if (extObj instanceof URSErrorInfo) {
            ursErrorInfo = (URSErrorInfo) extObj;
        }
        // A complete server dialog (message, button and url) overrides everything below.
        if (showWebErrorDialog(activity, ursErrorInfo)) {
            return null;
        }

        // componentId is the server-given url, or empty; the switch fills defaults for 422, 602
        // and 412201.
        String componentId = ursErrorInfo != null ? ursErrorInfo.getUrl() : "";
        final String url;
        switch (errorCode) {
            case 422:
                url = TextUtils.isEmpty(componentId) ? "https://aq.reg.163.com/ydaq/welcome?module=offAccountUnlock&noBack=true" : componentId;
                break;
            case 602:
                url = TextUtils.isEmpty(componentId) ? "https://aq.reg.163.com/ydaq/welcome?module=offAccountAppeal&noBack=true" : componentId;
                break;
            case 412201:
                // When the server gives no url, the page is built from the config product and the
                // URL-encoded last mail user name.
                url = TextUtils.isEmpty(componentId) ?
                    String.format("https://id.163.com/email/mailPassword.html?product=%s&username=%s", config.getProduct(), Uri.encode(lastUserName)) : componentId;
                break;
            default:
                url = componentId;
        }
        // 412201 always shows the change-password dialog and returns null, without a toast.
        if (errorCode == 412201) {
            showAlertDialog(activity, null, "本次登录存在风险，为确保帐号安全请前往安全中心修改密码", "前往修改", new AlertClickListener() {
                @Override
                public boolean onClick(View v, DialogBuilder dialog) {
                    Intent intent = new Intent(URSdk.getContext(), WebviewActivity.class);
                    intent.putExtra("url", url);
                    activity.startActivity(intent);
                    return false;
                }
            });
            return null;
        }
        String errorMessage = null;
        // Message priority: the server's Chinese message first, then errorString but only for
        // codes of 1000 or above. For example, code 420 with errorString "x" and no server message
        // keeps errorMessage null and falls to the switch, while code 1001 with errorString "x"
        // shows "x".
        if (ursErrorInfo != null && !TextUtils.isEmpty(ursErrorInfo.getCnMsg())) {
            errorMessage = ursErrorInfo.getCnMsg();
        }
        if (TextUtils.isEmpty(errorMessage) && errorCode >= 1000 && !TextUtils.isEmpty(errorString)) {
            errorMessage = errorString;
        }
        // The early toast happens only when there is a message and no url to act on. With a url,
        // for example code 422 with a server message and url but no button, the message is dropped
        // and the switch runs.
        if (!TextUtils.isEmpty(errorMessage) && TextUtils.isEmpty(url)) {
            showToast(errorMessage);
            return errorMessage;
        }
        // Reset so that dialog-only cases below return null.
        errorMessage = null;
        switch (errorCode) {
            case 420:
            case 460:
                //用户名与密码不匹配
                errorMessage = "帐号或密码错误";
                break;
            case 414:
            case 415:
            case 416:
            case 417:
            case 418:
            case 419:
                // Codes 414 to 419 share the "too frequent" message with the code appended, for
                // example "[417]".
                errorMessage = String.format(Locale.CHINA, "操作过于频繁，请稍后再试 [%d]", errorCode);
                break;
            case 423:
                //邮箱服务到期
                errorMessage = "邮箱服务已到期，请联系客服：4000000000";
                break;

            case 401:
            case 402:
                // The toast is shown directly, so errorMessage stays null and null is returned.
                showRequestFailedToast(errorCode);
                break;
            case 411:
                // The unlock-by-SMS dialog appears only for the three SMS-acquire stamps and only
                // when the extra object carries an SmsUnlockCode; in every other case 411 gets the
                // generic message.
                if ((stamp == URSAPI.AQUIRE_SMS_CODE || stamp == URSAPI.ACQUIRE_SMS_CODE_FOR_REGISTER_EMAIL_USER || stamp == URSAPI.AQUIRE_SMS_CODE_FOR_MOBILE_REGISTER) && extObj instanceof SmsUnlockCode) {
                    showSmsUnlockDialog(activity, (SmsUnlockCode) extObj);
                } else {
                    errorMessage = String.format(Locale.CHINA, "请求失败，请稍后重试 [%d]", errorCode);
                }
                break;
            case 422:
                // Both account dialogs use the url chosen above, and the method returns null.
                showLockedAccountDialog(activity, url);
                break;

            case 602:
                showFrozenAccountDialog(activity, url);
                break;
            case 609:
                errorMessage = "为保证您的帐号安全，请使用短信登录";
                break;
            case 635:
                errorMessage = "您的帐号正处于考察期";
                break;
            default:
                // Any unlisted code gets the generic retry message, for example 500 gives
                // "...[500]".
                errorMessage = String.format(Locale.CHINA, "请求失败，请稍后重试 [%d]", errorCode);
        }
        // Cases that showed a dialog left errorMessage null, so no second toast appears.
        if (!TextUtils.isEmpty(errorMessage)) {
            showToast(errorMessage);
        }
        return errorMessage;
    }

    @Override
    public int isPhoneAccountExist(String phoneNumber) {
        URSAPI stamp = URSAPI.Code_IS_PHONEACCOUNT_EXIST;
        CompatCallback<PhoneAccountCheckResult> callback = new CompatCallback<PhoneAccountCheckResult>(stamp, builder) {
            @Override
            public Object convertResult(int type, PhoneAccountCheckResult result) {
                // Only whether the phone account exists and whether it has a password are kept.
                return new QueryPhoneExistResult(result.isExist(), result.hasPassword());
            }
        };
        ursInstance.checkPhoneAccountExist(phoneNumber, callback);
        return stamp.code;
    }

    @Override
    public int vertifySmsCode(String phoneNumber, String upName, LoginOptions options) {
        URSAPI stamp = URSAPI.VERTIFY_SMS_CODE;
        CompatCallback<URSPhoneAccount> callback = new CompatCallback<URSPhoneAccount>(stamp, builder) {
            @Override
            public Object convertResult(int type, URSPhoneAccount result) {
                return new URSAccount(result.getUsername(), result.getAliasuser(), result.getToken(), result.getAliasuser(),
                    result.hasPassword() ? 1 : 0, result.getProduct(), result.getVerifyTime());
            }
        };
        // An empty upName selects loginByUpSMS with only the phone number; otherwise the code is
        // verified with loginBySMS.
        if (TextUtils.isEmpty(upName)) {
            ursInstance.loginByUpSMS(phoneNumber, callback);
        } else {
            ursInstance.loginBySMS(phoneNumber, upName, callback);
        }
        return stamp.code;
    }

    @Override
    public int acquireMobileSecureCenterUrl(MobileSecureCenterUrlConfig config) {
        URSAPI stamp = URSAPI.GET_MASC_URL;
        // The parameter named config hides the field, so the token and module come from the
        // argument, not from NEConfig.
        ursInstance.getMobileSecureCenterUrl(config.getToken(), config.getModule(), new CompatCallback<String>(stamp, builder) {
            @Override
            public Object convertResult(int type, String result) {
                return new MobileSecureCenter(result);
            }
        });
        return stamp.code;
    }

    private void showRequestFailedToast(int errorCode) {
        // Same wording as the default case of processAllError, with the code appended.
        String errorMessage = String.format(Locale.CHINA, "请求失败，请稍后重试 [%d]", errorCode);
        showToast(errorMessage);
    }

    private void showAlertDialog(Activity activity, String title, String msg, String rightText, AlertClickListener listener) {
        // A null title is passed through. The cancel button has no listener, and the positive
        // button runs the given listener.
        new DialogBuilder(activity).setTitle(title)
            .setMessage(msg)
            .addNegativeButton("取消", null)
            .addPositiveButton(rightText, listener)
            .create()
            .show();
    }

    private void showSmsUnlockDialog(final Activity activity, SmsUnlockCode smsUnlockCode) {
        final String unlockCode = smsUnlockCode.getUnlockCode();
        final String number = smsUnlockCode.getNumber();
        String cnMsg = smsUnlockCode.getCnMsg();
        // Without a server message, the text is built from the unlock code and the target number.
        if (TextUtils.isEmpty(cnMsg)) {
            cnMsg = String.format("请编辑 %s 发送至 %s 获取验证码，短信费用由运营商收取。", unlockCode, number);
        }
        String btnStr = smsUnlockCode.getBtn();
        showAlertDialog(activity, null, cnMsg, TextUtils.isEmpty(btnStr) ? "立即发送" : btnStr, new AlertClickListener() {
            @Override
            public boolean onClick(View v, DialogBuilder dialog) {
                // Opens the SMS app addressed to the number with the unlock code as the body; the
                // user still has to send it.
                Uri uri = Uri.parse("smsto:" + number);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.putExtra("sms_body", unlockCode);
                activity.startActivity(intent);
                return false;
            }
        });
    }

    private void showFrozenAccountDialog(Activity activity, String componentId) {
        // Repeats the fallback used in processAllError for 602, so both paths open the same page.
        final String url = TextUtils.isEmpty(componentId) ? "https://aq.reg.163.com/ydaq/welcome?module=offAccountAppeal&noBack=true" : componentId;
        showAlertDialog(activity, "号码已被冻结", "该账号已被冻结，可前往安全中心解冻", "解冻", new AlertClickListener() {
            @Override
            public boolean onClick(View v, DialogBuilder dialog) {
                Intent intent = new Intent(URSdk.getContext(), WebviewActivity.class);
                intent.putExtra("url", url);
                activity.startActivity(intent);
                return false;
            }
        });
    }

    private void showLockedAccountDialog(Activity activity, String componentId) {
        // Repeats the fallback used in processAllError for 422.
        final String url = TextUtils.isEmpty(componentId) ? "https://aq.reg.163.com/ydaq/welcome?module=offAccountUnlock&noBack=true" : componentId;
        showAlertDialog(activity, "帐号被锁定", "该帐号已被锁定，请自助解锁", "解锁", new AlertClickListener() {
            @Override
            public boolean onClick(View v, DialogBuilder dialog) {
                Intent intent = new Intent(URSdk.getContext(), WebviewActivity.class);
                intent.putExtra("url", url);
                activity.startActivity(intent);
                return false;
            }
        });
    }

    /**
     * Null gives an empty string. Code 2002 gets the network message at any level. Any other code
     * gets the generic message only at the two listed levels, for example code 2003 at level
     * 536870912 gives "...[2003]". Other levels return null without a toast.
     */
    public String getExceptionMessage(int levelType, URSException extObj) {
        if (extObj == null) {
            return "";
        }
        String errorMessage = null;
        if (extObj.getCode() == 2002) {
            errorMessage = "网络异常，请稍后重试 [2002]";
        } else if (levelType == 1073741824 || levelType == 536870912) {
            errorMessage = String.format(Locale.CHINA, "请求失败，请稍后重试 [%d]", extObj.getCode());
        }
        if (!TextUtils.isEmpty(errorMessage)) {
            showToast(errorMessage);
        }
        return errorMessage;
    }

    /**
     * Joins DialogBuilder's click listener with Reserved, so the anonymous listeners above satisfy
     * both types.
     */
    interface AlertClickListener extends DialogBuilder.OnClickListener, Reserved {
    }
}
