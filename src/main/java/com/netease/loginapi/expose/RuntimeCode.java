/*
 * Network and runtime error codes in 2000 to 2999, split into sub-ranges: connection errors 2000
 * to 2049, SSL errors 2050 to 2099 and aborted tasks 2100 to 2149. A code's group can be found by
 * comparing it with the START and END bounds, so 2052 falls in the SSL range. NETWORK_INVALID
 * shares 2000 with BASE. SDK_FORBIDDEN (2103) and STATUS_CODE_INVALID (2101) are written as
 * literals but still fall inside the task range, next to HTTP_TASK_CANCELLED (2100) and
 * UNDETEMINED_RESPONSE_READER (2102). INNER_ERROR is -1 and lies outside every range.
 */
package com.netease.loginapi.expose;

public interface RuntimeCode {

    /** 网络异常 */
    int BASE = 2000;

    /** 网络无效(当前无网络、无权限、未知)、 */
    int NETWORK_INVALID = BASE;

    /** 连接超时 */
    int CONNECT_TIMEOUT = BASE + 1;

    /** 连接拒绝 */
    int CONNECT_REFUSED = BASE + 2;

    /** 连接中断异常 */
    int CONNECT_ABORT = BASE + 3;

    /** 未知主机 */
    int UNKNOWN_HOST = BASE + 4;

    /** 网络层未授权异常 */
    int INTERNET_NO_PERMISSION = BASE + 5;

    /**连接中出现异常*/
    public static final int CONNECT_ERROR_START = BASE;
    /**连接中出现异常*/
    public static final int CONNECT_ERROR_END = BASE + 49;
    /**出现SSL异常*/
    public static final int SSL_ERROR_START = BASE + 50;
    
    /**HttpsCertificateException 证书校验不匹配错误*/
    int HTTPS_CERTIFICATE_ERROR = SSL_ERROR_START + 0;
    /**
     * Equals SSL_ERROR_START + 1, so it fills 2051 between HTTPS_CERTIFICATE_ERROR (2050) and
     * SSL_PROTOCOL_ERROR (2052).
     */
    int SSL_ERROR = BASE + 51;
    /**SSL连接失败：SSL协商失败、Broken Pipe、RST、FIN等*/
    int SSL_PROTOCOL_ERROR = SSL_ERROR_START + 2;
    /**客户端SSL错误：证书错误等*/
    int SSL_HANDSHAKE_ERROR = SSL_ERROR_START + 3;
    /**客户端SSL错误：证书错误等*/
    int SSL_PEER_UNVERIFY_ERROR = SSL_ERROR_START + 4;

    /**出现SSL异常*/
    int SSL_ERROR_END = BASE + 99;
    /**外部任务被取消*/
    int TASK_ABORT_ERROR_START = BASE + 100;
    /**任务已被禁止执行*/
    int SDK_FORBIDDEN = 2103;
    /**外部任务被取消*/
    int HTTP_TASK_CANCELLED = TASK_ABORT_ERROR_START + 0;
    /**无法预期的响应读取器（内部异常）*/
    int UNDETEMINED_RESPONSE_READER = TASK_ABORT_ERROR_START + 2;
    /**状态码错误*/
    int STATUS_CODE_INVALID = 2101;
    /**外部任务被取消*/
    int TASK_ABORT_ERROR_END = BASE + 149;

    /** 内部错误 */
    int INNER_ERROR = -1;

    /** 网络异常 */
    int BASE_END = 2999;
}
