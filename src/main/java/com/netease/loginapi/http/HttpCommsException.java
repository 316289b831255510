/*
 * Older exception type that turns failures into a numeric code plus a message and an optional tag.
 * from() maps common Java, URL, JSON, HTTPS-certificate and crypto exceptions to codes in 1000 to
 * 1023, and throwError throws the mapped result. Several numbers differ from IOCode's for the same
 * names: for example, INVALID_RESPONSE_TYPE is 1021 here but 1020 there.
 */
package com.netease.loginapi.http;

import com.netease.loginapi.library.exception.DecryptionException;
import com.netease.loginapi.library.exception.EncryptionException;
import com.netease.urs.android.http.HttpsCertificateException;
import com.netease.urs.android.http.URLInvalidException;

import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import ray.toolkit.pocketx.tool.json.JsonException;

/**
 * 当调用失败时，创建并抛出一个HttpCommsException，包含错误码与错误信息。
 * 
 * @deprecated
 * 
 */
@Deprecated
public class HttpCommsException extends RuntimeException {

	/**
	 * Fixed serialization id for this Serializable exception type.
	 */
	private static final long serialVersionUID = -3473070155529137010L;

	/** IO错误、无效参数、不可能到达的状态 */
	private static final int BASE = 1000;

	/** 未知错误 */
	public static final int UNKNOWN_ERROR = BASE;

	/** URL地址非法 */
	public static final int URL_INVALID = BASE + 1;

	/** 字符集编码失败 */
	public static final int CHARSET_INVALID = BASE + 2;

	/** 无效的输入参数，客户端 */
	public static final int INVALID_PARAMS = BASE + 3;

	/** JSON解析异常 */
	public static final int JSON_EXCEPTION = BASE + 4;

	/** HTTPS证书错误 */
	public static final int HTTPS_CERTIFICATE_ERROR = BASE + 5;

	/** 加密失败 */
	public static final int ENCRYPTION_ERROR = BASE + 6;

	/** 解密失败 */
	public static final int DECRYPTION_ERROR = BASE + 7;

	/** 连接超时 */
	public static final int CONNECT_TIMEOUT = BASE + 10;

	/** 连接拒绝 */
	public static final int CONNECT_REFUSED = BASE + 11;

	/**
	 * 1019; from() gives this to any SocketException other than ConnectException.
	 */
	public static final int CONNECT_ABORT = BASE + 19;

	/** 非OK状态码 */
	public static final int INVALID_RESPONSE_TYPE = BASE + 21;

	/** httpStatusCode错误 */
	public static final int STATUS_CODE_INVALID = BASE + 20;

	/** 空的响应 */
	public static final int EMPTY_RESPONSE = BASE + 22;

	/** 无效的响应数据 */
	public static final int INVALID_RESPONSE = BASE + 23;

	/** 网络无效(当前无网络、无权限、未知)、 */
	public static final int NETWORK_INVALID = BASE + 12;

	/**
	 * One of the constants above; an HttpCommsException passed back into from() keeps it
	 * unchanged.
	 */
	private int code;

	private String errorMsg;

	/**
	 * Attached through setTag and appended by toString when non-null.
	 */
	private Object tag;

	public HttpCommsException(int code, String errorMsg) {
		super(errorMsg);
		this.code = code;
		this.errorMsg = errorMsg;
	}

	/**
	 * The cause must be non-null, since its message is read to fill errorMsg.
	 */
	public HttpCommsException(int code, Throwable cause) {
		super(cause);
		this.code = code;
		this.errorMsg = cause.getMessage();
	}
	

	public int getCode() {
		return code;
	}

	@Deprecated
	public String getErrorMsg() {
		return errorMsg;
	}

	public HttpCommsException setTag(Object tag) {
		this.tag = tag;
		return this;
	}

	public Object getTag() {
		return tag;
	}

	/**
	 * Checks run in order, and the first match wins. ConnectException is tested inside the
	 * SocketException branch, because it is a subclass and would otherwise get CONNECT_ABORT.
	 * SocketTimeoutException is not a SocketException, so it reaches its own branch. For example,
	 * java.net.ConnectException gives 1011, BindException gives 1019, and an IllegalStateException
	 * falls through to UNKNOWN_ERROR (1000).
	 */
	public static HttpCommsException from(Throwable throwable) {
		if (throwable instanceof MalformedURLException || throwable instanceof URLInvalidException) {
			return new HttpCommsException(URL_INVALID, throwable);
		} else if (throwable instanceof UnsupportedEncodingException) {
			return new HttpCommsException(CHARSET_INVALID, throwable);
		} else if (throwable instanceof SocketException) {
			if (throwable instanceof ConnectException) {
				return new HttpCommsException(CONNECT_REFUSED, throwable);
			}
			return new HttpCommsException(CONNECT_ABORT, throwable);
		} else if (throwable instanceof SocketTimeoutException) {
			//SocketTimeoutException: Connect timed out
			return new HttpCommsException(HttpCommsException.CONNECT_TIMEOUT, throwable);
        } else if (throwable instanceof JsonException) {
            // Uses the message-only constructor, so the JSON exception is not kept as the cause.
            return new HttpCommsException(JSON_EXCEPTION, throwable.getMessage());
        } else if (throwable instanceof HttpsCertificateException) {
            return new HttpCommsException(HTTPS_CERTIFICATE_ERROR, throwable);
        } else if (throwable instanceof EncryptionException) {
            return new HttpCommsException(ENCRYPTION_ERROR, throwable);
        } else if (throwable instanceof DecryptionException) {
            return new HttpCommsException(DECRYPTION_ERROR, throwable);
		} else if (throwable instanceof HttpCommsException) {
			// Returned as is, keeping its code and tag instead of wrapping it again.
			return (HttpCommsException) throwable;
		} else {
			return new HttpCommsException(UNKNOWN_ERROR, throwable);
		}
	}
	
	/**
	 * Always throws; it never returns normally.
	 */
	public static void throwError(Throwable throwable) throws HttpCommsException {
		throw from(throwable);
	}

	@Override
	public String toString() {
		// For example, code 1011, message "refused" and tag "login" give "[1011]:refused
		// Tag:login".
		String result = "[" + getCode() + "]:" + errorMsg;
		if (tag != null) {
			result += (" Tag:" + tag);
		}
		return result;
	}
}
