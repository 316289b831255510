/*
 * Turns a raw HTTP response into the object the request asked for, or into a URSException. read
 * first requires a non-negative integer RetCode header. It then refreshes the selected account's
 * session id when the request's local header carries the active account's SSN, and reads the UTF-8
 * body. Status codes outside 200–299 throw through AppSvrErrorFactory unless they fall in the
 * custom 601–699 band. The body is then returned as text or parsed with LiteJson, and parsed
 * results that implement BaseJsonResponse, HeaderCollector or ResponseReadEvent get the SSN, the
 * response headers and a read callback, in that order.
 */
package com.netease.urs.android.accountmanager.tools.http.reader;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.netease.am.expose.URSException;
import com.netease.am.http.HttpCommsBuilder;
import com.netease.am.http.HttpContext;
import com.netease.am.http.ResponseReader;
import com.netease.am.http.refactor.error.local.HttpIOError;
import com.netease.urs.android.accountmanager.library.Account;
import com.netease.urs.android.accountmanager.library.AccountManager;
import com.netease.urs.android.accountmanager.library.BaseJsonResponse;
import com.netease.urs.android.accountmanager.library.RespSafeVerify;
import com.netease.urs.android.accountmanager.library.StringResponse;
import com.netease.urs.android.accountmanager.library.req.BaseJsonRequest;
import com.netease.urs.android.accountmanager.tools.http.HeaderCollector;
import com.netease.urs.android.accountmanager.tools.http.ResponseReadEvent;
import com.netease.urs.android.accountmanager.tools.http.error.AppSvrErrorFactory;
import com.netease.urs.android.http.Header;
import com.netease.urs.android.http.HttpResponse;

import ray.toolkit.pocketx.annotation.XLogout;
import ray.toolkit.pocketx.tool.Toolkits;
import ray.toolkit.pocketx.tool.json.LiteJson;

/**
 * 基础的响应报文解析器，它获取 Header 中的错误码并尝试与 Payload 的结果进行解析
 * 另外会回调所有继承 {@link HeaderCollector} 的响应对象
 */
@XLogout(0)
public class PrimaryResponseReader implements ResponseReader {

    /**
     * Name of the response header that must carry the numeric result code; read looks it up with
     * getFirstHeader, so only the first occurrence counts.
     */
    public static final String RET_CODE_HEADER = "RetCode";

    /**
     * Wraps any LiteJson failure as HttpIOError 2106 with the parser message attached; a null
     * returned by the parser is passed through, and read checks for that separately.
     */
    private <T> T parseJson(String json, Class<T> cls) {
        try {
            return LiteJson.fromJson(json, cls);
        } catch (Exception e) {
            throw new HttpIOError(2106, "Parse response from json failed: " + e.getMessage());
        }
    }

    /**
     * 判断当前的响应报文是不是针对当前账号的，do nothing if there is not current account
     *
     * @param context
     * @return
     */
    private boolean isCurrentAccountResponse(HttpContext context) {
        // The response counts as the current account's only when an account is active, the request
        // exists, and the account's SSN equals the request's local header value as returned by
        // getLocalHeaderValue.
        final Account account = AccountManager.getInstance().getActiveAccount();
        // no login, do nothing
        if (account == null) return false;
        // no request, do nothing
        if (context == null || context.getRequest() == null) return false;
        // not the current account request, do nothing
        return account.getSSN().equals(getLocalHeaderValue(context));
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object read(HttpContext httpContext, HttpResponse httpResponse) throws URSException {
        // Every exception thrown in this block, including the HttpIOError and server errors raised
        // below, is rethrown through URSException.from.
        try {
            final HttpCommsBuilder commsBuilder = httpContext.getCommsBuilder();
            Header retCode = httpResponse.getFirstHeader(RET_CODE_HEADER);
            if (retCode == null) {
                throw new HttpIOError(2113, "The response header contains not retCode");
            }
            // A header value that does not parse falls back to the default -1 and so fails the
            // next check, as does any negative code; 0 passes.
            int resultCode = Toolkits.asInt(retCode.getValue(), -1);
            if (resultCode < 0) {
                throw new HttpIOError(2113, "The result code in header is invalid[" + retCode.getValue() + "]");
            }

            // 更新当前账号的 SessionId
            if(isCurrentAccountResponse(httpContext)) {
                // An absent or empty SessionId header leaves the stored session id untouched.
                String sessionId = getSessionId(httpResponse);
                if(!TextUtils.isEmpty(sessionId)) {
                    AccountManager.getInstance().getSelectedAccount().setSessionId(sessionId);
                }
            }

            // 读取请求中的本地 header
            httpContext.getRequest().getFirstHeader(BaseJsonRequest.LOCAL_HEADER);

            // read the payload
            String payload = httpResponse.getResponseAsString("utf-8");

            // The result class registered on the builder decides below how the payload becomes the
            // result.
            Class<?> cls = commsBuilder.getResultClass();

            // Success means 200–299 or a custom 601–699 code. For example, 404 and 600 throw the
            // server error built from the code, the request SSN and the raw body, while 650 falls
            // through to parsing.
            if ((resultCode < 200 || resultCode >= 300) && !isCustomErrorCode(resultCode)) {
                throw AppSvrErrorFactory.createError(resultCode, getLocalHeaderValue(httpContext), payload);
            }

            Object result;
            // A missing result class or a String-compatible one returns the raw body unchanged and
            // skips every post-parse hook below.
            if (cls == null || String.class.isAssignableFrom(cls)) {
                result = payload;
            } else {
                // StringResponse subclasses are parsed like other types but also keep the raw body
                // text.
                if (StringResponse.class.isAssignableFrom(cls)) {// 直接进行字符串解析
                    result = parseJson(payload, (Class<StringResponse>) cls);
                    ((StringResponse) result).setResponseStr(payload);
                } else {
                    // For custom codes the body is parsed as RespSafeVerify whatever class was
                    // requested, so callers receive that type instead; a parser returning null is
                    // turned into error 2106.
                    result = isCustomErrorCode(resultCode) ? parseJson(payload, RespSafeVerify.class) : parseJson(payload, (Class<Object>) cls);
                    if (result == null) {
                        throw new HttpIOError(2106, "Parse response into json failed");
                    }
                }
                // These three hooks run in this order, so onResponseRead can already see the SSN
                // and headers set before it.
                if (result instanceof BaseJsonResponse) {
                    ((BaseJsonResponse) result).setSsn(getLocalHeaderValue(httpContext));
                }
                if (result instanceof HeaderCollector) {
                    ((HeaderCollector) result).setHeaders(httpResponse.getAllHeaders());
                }
                if (result instanceof ResponseReadEvent) {
                    ((ResponseReadEvent) result).onResponseRead();
                }
            }
            return result;
        } catch (Exception e) {
            throw URSException.from(e);
        }
    }

    @NonNull
    private String getLocalHeaderValue(HttpContext httpContext) {
        // Returns the first local header's value from the request, or an empty string when there
        // is no context or no such header, which keeps the @NonNull promise.
        if (httpContext != null) {
            Header localHeader = httpContext.getRequest().getFirstHeader(BaseJsonRequest.LOCAL_HEADER);
            if (localHeader != null) {
                return localHeader.getValue();
            }
        }
        return "";
    }

    public static final String SESSION_ID_HEADER = "SessionId";

    /**
     * Returns null when the response carries no SessionId header.
     */
    private String getSessionId(HttpResponse httpResponse) {
        Header sessionId = httpResponse.getFirstHeader(SESSION_ID_HEADER);
        return sessionId != null ? sessionId.getValue() : null;
    }

    /**
     * Both bounds are exclusive: 601 through 699 count as custom, while 600 and 700 do not.
     */
    private boolean isCustomErrorCode(int code) {
        return code > 600 && code < 700;
    }
}
