/*
 * Wraps failures of the HTTP layer in one unchecked exception that carries a numeric code from
 * 1000 up, the message and an optional tag. from() maps a Throwable to a code by its type,
 * throwError() throws that mapping, and toString() prints the code, message and tag together.
 */
package com.netease.am.http;

import com.netease.am.library.exception.DecryptionException;
import com.netease.am.library.exception.EncryptionException;
import com.netease.urs.android.http.HttpsCertificateException;
import com.netease.urs.android.http.URLInvalidException;

import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import ray.toolkit.pocketx.tool.json.JsonException;

/**
 * 网络请求出现的错误.
 */
@Deprecated
public class HttpCommsException extends RuntimeException {

    private static final long serialVersionUID = -3473070155529137010L;
    private int code;
    private String errorMsg;
	/**
	 * All codes are offsets from 1000, e.g. CONNECT_TIMEOUT is 1010 and EMPTY_RESPONSE is 1022.
	 */
	private static final int BASE = 1000;

    public static final int UNKNOWN_ERROR = BASE;
    public static final int URL_INVALID = BASE + 1;
    public static final int CHARSET_INVALID = BASE + 2;
    public static final int INVALID_PARAMS = BASE + 3;
    public static final int JSON_EXCEPTION = BASE + 4;
    public static final int HTTPS_CERTIFICATE_ERROR = BASE + 5;
    public static final int ENCRYPTION_ERROR = BASE + 6;
    public static final int DECRYPTION_ERROR = BASE + 7;
    public static final int CONNECT_TIMEOUT = BASE + 10;
    public static final int CONNECT_REFUSED = BASE + 11;
    public static final int NETWORK_INVALID = BASE + 12;

	/** 链接异常中断 */
	public static final int CONNECT_ABORT = BASE + 19;
	/** HTTP状态码无效 */
	public static final int STATUS_CODE_INVALID = BASE + 20;

	/** 返回数据与类型不符  */
	public static final int INVALID_RESPONSE_TYPE = BASE + 21;

	/** 返回数据为空 */
	public static final int EMPTY_RESPONSE = BASE + 22;

	/** 无效的请求结果  */
	public static final int INVALID_RESPONSE = BASE + 23;

    private Object tag;

    public HttpCommsException(int code, String msg) {
        super(msg);
        this.code = code;
        this.errorMsg = msg;
    }

    public static HttpCommsException from(Throwable error) {
        // Checks run in order and the first match wins. An error that is already this exception is
        // returned unchanged rather than wrapped again, and anything unmatched becomes
        // UNKNOWN_ERROR with the error as cause.
        if (error instanceof MalformedURLException || error instanceof URLInvalidException) {
            return new HttpCommsException(URL_INVALID, error);
        }
        if (error instanceof UnsupportedEncodingException) {
            return new HttpCommsException(CHARSET_INVALID, error);
        }
        if (error instanceof SocketException) {
			// ConnectException is a SocketException, so it has to be singled out inside this
			// branch; every other SocketException counts as an aborted connection.
			if (error instanceof ConnectException) {
				return new HttpCommsException(CONNECT_REFUSED, error);
			} else {
				return new HttpCommsException(CONNECT_ABORT, error);
			}
        }
        // SocketTimeoutException is not a SocketException, so it reaches this separate check.
        if (error instanceof SocketTimeoutException) {
            return new HttpCommsException(CONNECT_TIMEOUT, error);
        }
        if (error instanceof JsonException) {
        	// Only the message is kept here, so the JSON error is not attached as cause.
        	return new HttpCommsException(JSON_EXCEPTION, error.getMessage());
        }
		if (error instanceof HttpsCertificateException) {
			return new HttpCommsException(HTTPS_CERTIFICATE_ERROR, error);
		}
		if (error instanceof EncryptionException) {
			return new HttpCommsException(ENCRYPTION_ERROR, error);
		}
		if (error instanceof DecryptionException) {
			return new HttpCommsException(DECRYPTION_ERROR, error);
		}
        if (error instanceof HttpCommsException) {
            return (HttpCommsException)error;
        }
        return new HttpCommsException(UNKNOWN_ERROR, error);
    }

    public HttpCommsException(int code, Throwable error) {
        // The error must be non-null because its message is read to fill errorMsg.
        super(error);
        this.code = code;
        this.errorMsg = error.getMessage();
    }

    /**
     * 返回错误Code
     */
    public int getCode() {
        return code;
    }

    @Deprecated
    public String getErrorMsg() {
        return errorMsg;
    }

    /**
     * 获取与异常有关的标记
     */
    public Object getTag() {
        return tag;
    }

    /**
     * 该api将当前对象直接返回
     */
    public HttpCommsException setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    @Override
    public String toString() {
        // Example: code 1011 with message "refused" and tag "login" gives "[1011]:refused
        // Tag:login".
        String string = "[" + getCode() + "]:" + errorMsg;
        if (tag != null) {
            string += " Tag:" + tag;
        }
        return string;
    }

    public static void throwError(Throwable error) throws HttpCommsException {
        // Always throws, so a call to it never completes normally.
        throw from(error);
    }
}
