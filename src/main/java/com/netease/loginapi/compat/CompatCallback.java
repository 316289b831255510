/*
 * Adapts the underlying library's URSCallback to the builder's URSAPICallback. On error the raw
 * code is converted to a legacy code, refined by request URL when the converter leaves it
 * unchanged, and paired with an alternate path code. It is then offered to the global handler for
 * type 7, then to the handler for the default type, and finally to the callback, stopping at the
 * first handler that returns true. On success an SMS result that needs an upstream message is
 * reported as error 411; any other result goes through convertResult to the callback, after which
 * the config's account type may be updated.
 */
package com.netease.loginapi.compat;

import android.content.Context;
import android.text.TextUtils;

import com.netease.loginapi.NEConfig;
import com.netease.loginapi.SDKManager;
import com.netease.loginapi.URSdk;
import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPIBuilder;
import com.netease.loginapi.expose.URSAPICallback;
import com.netease.loginapi.expose.URSErrorHandler;
import com.netease.loginapi.expose.vo.LoginOptions;
import com.netease.loginapi.expose.vo.SmsUnlockCode;
import com.netease.loginapi.expose.vo.URSErrorInfo;
import com.netease.loginapi.util.InnerCodeConvert;
import com.netease.loginapi.util.ServiceCodeConvert;
import com.netease.urs.err.ErrorStyle;
import com.netease.urs.err.URSException;
import com.netease.urs.export.URSCallback;
import com.netease.urs.model.ReceiveSMSResult;
import com.netease.urs.model.URSPhoneAccount;

public abstract class CompatCallback<T> implements URSCallback<T> {

    /**
     * Passed to every handler and callback, and chooses the account-type update in onSuccess.
     */
    private final URSAPI api;

    protected final URSAPIBuilder builder;

    public CompatCallback(URSAPI api, URSAPIBuilder builder) {
        super();
        this.api = api;
        this.builder = builder;
    }

    /**
     * Subclasses turn the raw result for a given key into the object handed to the callback's
     * onSuccess.
     */
    public abstract Object convertResult(int key, T result);

    /**
     * Overridable hook that picks which global handler and callback type an error gets; by default
     * every code maps to RUNTIME_EXCEPTION.
     */
    public int getDefaultErrorType(int code) {
        return com.netease.loginapi.expose.URSException.RUNTIME_EXCEPTION;
    }

    @Override
    public void onError(URSException ursException) {
        int code = ursException.code;
        int codeCompat = InnerCodeConvert.convertToLegacyCode(ursException);

        // An unchanged code means the generic converter had no mapping, so the URL-specific
        // mapping is tried next.
        if(code == codeCompat) {
            // 同一错误码需要结合URL做细化转换
            codeCompat = ServiceCodeConvert.convertPathCode(ursException.url, code);
        }

        // Derived from the raw code, not from codeCompat, and carried as the sub code.
        int codeServiceCompatible = ServiceCodeConvert.convertAltPathCode(ursException.url, code);
        int type = getDefaultErrorType(ursException.code);
        Context context = SDKManager.getContext();
        URSAPICallback callback = builder.getCallback();
        // The exception's own type is always RUNTIME_EXCEPTION, while the type passed alongside it
        // comes from getDefaultErrorType.
        com.netease.loginapi.expose.URSException ourSdkException = new com.netease.loginapi.expose.URSException(
                com.netease.loginapi.expose.URSException.RUNTIME_EXCEPTION,
                codeCompat, codeServiceCompatible, ursException);
        ErrorStyle ursErrorInfo = ursException.errorStyle;
        // Display details are attached only when the library supplied an error style.
        if(null != ursErrorInfo) {
            ourSdkException.setUrsErrorInfo(
                    new URSErrorInfo(ursErrorInfo.getContent(),
                            ursErrorInfo.getRightUrl(), ursErrorInfo.getRightBtn()));
        }
        boolean result = false;
        // The type-7 handler sees every error first; if it returns true, the type handler and the
        // callback are both skipped. disallowInterceptError bypasses both handlers, so the
        // callback then always gets the error.
        URSErrorHandler errorHandler = URSdk
                .getGlobalErrorHandler(7);
        if (null != errorHandler && !builder.isInterruptErrorDisallowed()) {
            result = errorHandler.handle(context, api, type, codeCompat,
                    codeServiceCompatible, ursException.msg, ourSdkException);
        }
        errorHandler = URSdk.getGlobalErrorHandler(type);
        if (!result && null != errorHandler
                && !builder.isInterruptErrorDisallowed()) {
            result = errorHandler.handle(context, api, type, codeCompat,
                    codeServiceCompatible, ursException.msg, ourSdkException);
        }
        // Reached only when no handler returned true.
        if (!result && null != callback) {
            callback.onError(api, type, codeCompat, codeServiceCompatible,
                    ursException.msg, ourSdkException, builder.getTag());
        }
    }

    @Override
    public void onSuccess(int key, T result) {
        // 需要上行短信时，以错误回调返回上行码
        if (result instanceof ReceiveSMSResult) {
            ReceiveSMSResult smsResult = (ReceiveSMSResult) result;
            // Key 12020 or the up-message flag turns the success into BUSINESS_EXCEPTION 411 with
            // sub code -1, carrying the upstream code and message as SmsUnlockCode. The return
            // skips convertResult and the config update, and nothing is reported if there is no
            // callback.
            if (key == 12020 || smsResult.isNeedUpMessage()) {
                URSAPICallback callback = builder.getCallback();
                if (null != callback) {
                    com.netease.loginapi.expose.URSException ex = new com.netease.loginapi.expose.URSException(
                            com.netease.loginapi.expose.URSException.BUSINESS_EXCEPTION,
                            411, -1,
                            new Exception());
                    ex.setExposedErrorResponse(new SmsUnlockCode(smsResult
                            .getUpCode(), smsResult.getUpMessage()));
                    callback.onError(api,
                            com.netease.loginapi.expose.URSException.BUSINESS_EXCEPTION,
                            411, -1, "", ex,
                            builder.getTag());
                }
                return;
            }
        }
        // convertResult runs even without a callback, and the config update below happens only
        // after the callback has returned.
        Object uResult = convertResult(key, result);
        URSAPICallback callback = builder.getCallback();
        if (null != callback) {
            callback.onSuccess(api, uResult, builder.getTag());
        }
        NEConfig config = builder.getConfig();
        switch (api) {
        case LOGIN:
            config.setAccountType(LoginOptions.AccountType.EMAIL);
            break;
        case MOBILE_LOGIN:
        case VERTIFY_SMS_CODE:
        case MOBILE_REGISTER:
        case EXCHANGE_TOKEN_BY_TICKET:
            // A non-empty token selects the account type by token; a null or empty token falls
            // back to a lookup by username. Other result types leave the account type unchanged.
            if (result instanceof URSPhoneAccount) {
                URSPhoneAccount phoneAccount = (URSPhoneAccount) result;
                String token = phoneAccount.getToken();
                config.setAccountType(TextUtils.isEmpty(token) ? config
                        .getAccountTypeBySsn(phoneAccount.getUsername())
                        : config.getAccountTypeByToken(token));
            }
            break;
        }
    }



}
