/*
 * Error type with one numeric code: below 1000 is business, 1000-1999 is IO and 2000-2999 is
 * runtime. from turns any Throwable into a URSException subclass (HttpIOError, ConnectError,
 * ConnectError.SslError) by testing it against a fixed order of instanceof checks. The static
 * ofXxx factories build instances directly from a code. Messages are never null to callers, and
 * toString prints code and message.
 */
package com.netease.am.expose;

import com.netease.am.expose.vo.URSErrorInfo;
import com.netease.am.http.refactor.error.HttpServerError;
import com.netease.am.http.refactor.error.local.ConnectError;
import com.netease.am.http.refactor.error.local.HttpIOError;
import com.netease.urs.android.http.Header;
import com.netease.urs.android.http.HttpsCertificateException;
import com.netease.urs.android.http.URLInvalidException;
import com.netease.urs.android.http.message.HeaderGroup;
import com.netease.urs.android.http.utils.parameter.ParameterSerializeException;

import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLProtocolException;

/**
 * 可以是IO错误(1000-1999), 可以是Runtime错误(2000-2999), 也可以是Business错误(<1000)
 */
public class URSException extends RuntimeException {
    /**
     * 返回码为业务错误
     */
    @Deprecated
    public static final int BUSINESS_EXCEPTION = 0;
    /**
     * 返回码为IO错误
     */
    @Deprecated
    public static final int IO_EXCEPTION = 1000;
    /**
     * 返回码为运行错误
     */
    @Deprecated
    public static final int RUNTIME_EXCEPTION = 2000;
    @Deprecated
    private Object tag;
    @Deprecated
    private Object exposedErrorResponse;

    /**
     * Created eagerly so that setHeaders can delegate without a null check.
     */
    private HeaderGroup headerGroup = new HeaderGroup();
    /**
     * This is the value that is compares and toString prints, for example 2001 for a connect
     * timeout.
     */
    private int code;
    @Deprecated
    private int codeType;
    /**
     * Stays null unless setUrsErrorInfo is called.
     */
    private URSErrorInfo ursErrorInfo;

    @Deprecated
    public URSException(int codeType, int code, String detailMessage) {
        super(detailMessage);
        this.codeType = codeType;
        this.code = code;
    }

    /**
     * Always returns a non-null result: a null or unmatched throwable reaches the final
     * HttpIOError.UNKNOWN branch.
     */
    public static URSException from(Throwable throwable) {
        Throwable inner = throwable;
        if (inner instanceof ParameterSerializeException) {
            // 参数序列化异常, 取出其原因
            ParameterSerializeException paramException = (ParameterSerializeException) inner;
            inner = paramException;
            // When the serialization wrapper has a cause, the cause is the one classified. For
            // example, a wrapped UnsupportedEncodingException becomes a charset error. Without a
            // cause, the wrapper itself goes through the checks.
            if (paramException.getCause() != null) {
                inner = paramException.getCause();
            }
        }

        // A bad URL is reported with the runtime code SDK_FORBIDDEN (2103) but wrapped in an
        // HttpIOError.
        if (inner instanceof MalformedURLException || inner instanceof URLInvalidException) {
            return new HttpIOError(RuntimeCode.SDK_FORBIDDEN);
        }
        // as what you see, UnsupportedEncodingException extends IOException
        else if(inner instanceof UnsupportedEncodingException){
            return new HttpIOError(HttpIOError.CHARSET_INVALID);
        }
        else if (inner instanceof UnknownHostException) {
            return new ConnectError(RuntimeCode.UNKNOWN_HOST);
        }
        // as what you see, ConnectException extends SocketException
        else if (inner instanceof SocketException) {
            // ConnectException must be tested inside the SocketException branch: refused
            // connections get CONNECT_REFUSED, and every other SocketException gets CONNECT_ABORT.
            if (inner instanceof ConnectException) {
                return new ConnectError(RuntimeCode.CONNECT_REFUSED);
            }
            return new ConnectError(RuntimeCode.CONNECT_ABORT);
        }
        else if (inner instanceof SocketTimeoutException) {
            return new ConnectError(RuntimeCode.CONNECT_TIMEOUT);
        }
        else if(inner instanceof HttpsCertificateException){
            return new ConnectError.SslError(ConnectError.SslError.HTTPS_CERTIFICATE_ERROR);
        }
        else if (inner instanceof SSLException) {
            // Known SSLException subtypes are checked first. Any other SSLException falls to
            // SSL_ERROR and keeps the original message.
            if (inner instanceof SSLProtocolException) {
                return new ConnectError.SslError(ConnectError.SslError.SSL_PROTOCOL_ERROR);
            } else if (inner instanceof SSLHandshakeException) {
                return new ConnectError.SslError(ConnectError.SslError.SSL_HANDSHAKE_ERROR);
            } else if (inner instanceof SSLPeerUnverifiedException) {
                return new ConnectError.SslError(ConnectError.SslError.SSL_PEER_UNVERIFY_ERROR);
            }
            return new ConnectError.SslError(ConnectError.SslError.SSL_ERROR, inner.getMessage());
        } else if (inner instanceof URSException) {
            return (URSException) inner;
        }

        // Anything unmatched becomes an unknown IO error, and the original throwable is passed
        // along.
        return new HttpIOError(HttpIOError.UNKNOWN, inner);
    }

    @Deprecated
    public static URSException ofBisuness(int code, String detailMessage) {
        return new HttpServerError(code, detailMessage);
     }

    /**
     * Builds a plain URSException of business type and attaches the response headers, replacing
     * the empty group set at construction.
     */
    public static URSException ofBusiness(int code, String detailMessage, List<Header> headers) {
        URSException e = new URSException(BUSINESS_EXCEPTION, code, detailMessage);
        e.setHeaders(headers);
        return e;
    }

    @Deprecated
    public static URSException ofIO(int code, String detailMessage) {
        return new URSException(IO_EXCEPTION, code, detailMessage);
    }

    /**
     * 用在{@link #RUNTIME_EXCEPTION}的状况
     *
     * @param code          错误码
     * @param detailMessage 错误详情
     * @return
     */
    @Deprecated
    public static URSException ofRuntime(int code, String detailMessage) {
        return new URSException(RUNTIME_EXCEPTION, code, detailMessage);
    }

    /**
     * 将常规的异常类型包装成一个URSException
     *
     * @param throwable
     */
    public static void throwError(Throwable throwable) throws URSException {
        // from never returns null, so this method always throws and never returns normally.
        throw from(throwable);
    }

    public int getCode() {
        return code;
    }

    @Deprecated
    public Object getExposedErrorResponse() {
        return exposedErrorResponse;
    }

    @Override
    public String getLocalizedMessage() {
        // Replaces a null message with the empty string so callers can concatenate or compare it
        // without a null check.
        return super.getLocalizedMessage() == null ? "" : super.getLocalizedMessage();
    }

    @Override
    public String getMessage() {
        return super.getMessage() == null ? "" : super.getMessage();
    }

    @Deprecated
    public Object getTag() {
        return tag;
    }

    /**
     * 类型为{@link #RUNTIME_EXCEPTION}/{@link #IO_EXCEPTION}/{@link #BUSINESS_EXCEPTION}中的一个表明异常的类型
     *
     * @return
     */
    @Deprecated
    public int getType() {
        return codeType;
    }

    public URSErrorInfo getUrsErrorInfo() {
        return ursErrorInfo;
    }

    /**
     * 判断这个异常是否是指定类型且为指定错误码
     */
    public boolean is(Class<? extends URSException> exceptionClazz, int code) {
        // Compares getClass() for equality rather than using instanceof, so an instance of a
        // subclass fails when asked about its superclass, even with a matching code.
        return this.getClass() == exceptionClazz && this.getCode() == code;
    }

    @Deprecated
    public void setExposedErrorResponse(Object exposedErrorResponse) {
        this.exposedErrorResponse = exposedErrorResponse;
    }

    public void setHeaders(List<Header> headers) {
        this.headerGroup.setHeaders(headers);
    }

    /**
     * @param tag
     * @return 使用tag的异常实例
     */
    @Deprecated
    public URSException setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    public void setUrsErrorInfo(URSErrorInfo ursErrorInfo) {
        this.ursErrorInfo = ursErrorInfo;
    }

    @Override
    public String toString() {
        // With a null message this prints, for example, "2001:", because getMessage yields "".
        return code + ":" + this.getMessage();
    }

    @Deprecated
    public URSException(int codeType, int code, Throwable throwable) {
        // RuntimeException(Throwable) sets the message to the cause's toString, or to null when
        // the cause is null.
        super(throwable);
        this.codeType = codeType;
        this.code = code;
    }
}
