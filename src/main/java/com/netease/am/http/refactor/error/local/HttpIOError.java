/*
 * Errors raised while sending a request or reading its response, all with category 1000. Constants
 * from 2101 to 2120 identify the failure, and the code-only constructor uses the matching
 * constant's name as the message.
 */
package com.netease.am.http.refactor.error.local;

import com.netease.am.http.refactor.error.HttpLocalError;
import com.netease.am.http.refactor.error.URSHttpException;

/**
 *
 * http发送和接收异常（可预见）
 */
public class HttpIOError extends HttpLocalError {

    public HttpIOError(int errorCode, String msg) {
        super(1000, errorCode, msg);
    }

    public HttpIOError(int errorCode,Throwable throwable) {
        super(1000,errorCode,throwable);
    }

    /**
     * For example, new HttpIOError(2109) gets "EMPTY_RESPONSE", while 2107, which no constant
     * holds, gets an empty message.
     */
    public HttpIOError(int errorCode) {
        this(errorCode,URSHttpException.codeToName(errorCode, HttpIOError.class));
    }

    public static final int STATUS_CODE_INVALID=2101;

    public static final int UNDETEMINED_RESPONSE_READER=2102;

    public static final int URL_INVALID=2103;

    public static final int CHARSET_INVALID=2104;

    public static final int UNSUPPORT_REQUEST_PARAMS=2105;

    public static final int RESPONSE_CANNOT_PARSE=2106;

    public static final int EMPTY_RESPONSE=2109;

    public static final int INVALID_RESPONSE=2110;


    /**
     * 请求参数错误
     */
    public static final int ILLEGAL_HTTP_TASK_PARAMS=2111;

    /**
     * 返回结果校验失败
     */
    public static final int VERIFY_RESPONSE_FAIL=2112;


    public static final int INVALID_RESPONSE_HEAD=2113;

    public static final int INVALID_REQUEST_PARAMS=2114;

    /**
     * 任务被取消
     */
    public static final int HTTP_TASK_CANCELLED=2115;

    /**
     * This code is lower than several codes listed above it; codeToName matches by value, so its
     * place in the list has no effect.
     */
    public static final int INVALID_RESPONSE_TYPE=2108;


    /**
     * 未知异常
     */
    public static final int UNKNOWN=2120;


}
