/*
 * Runtime error codes in the 2000-2999 band, split into sub-ranges of fifty: connection errors are
 * 2000-2049, SSL errors are 2050-2099 and task-abort errors are 2100-2149. NETWORK_INVALID and
 * CONNECT_ERROR_START are both 2000. HTTPS_CERTIFICATE_ERROR and SSL_ERROR_START are both 2050, so
 * the SSL codes run from 2051 to 2054. INNER_ERROR is -1 and lies outside every band.
 */
package com.netease.am.expose;

public interface RuntimeCode {
    int BASE = 2000;
    /**
     * BASE_END is 2999. A code c falls in this band when BASE <= c && c <= BASE_END.
     */
    int BASE_END = BASE + 999;

    /**
     * 网络错误
     */
    int NETWORK_INVALID = BASE;
    /**
     * 连接超时
     */
    int CONNECT_TIMEOUT = BASE + 1;
    /**
     * 连接被拒绝
     */
    int CONNECT_REFUSED = BASE + 2;
    /**
     * 连接被中断, 由于网络切换等原因导致的
     */
    int CONNECT_ABORT = BASE + 3;
    /**
     * 找不到host
     */
    int UNKNOWN_HOST = BASE + 4;
    /**
     * 无网络访问权限
     */
    int INTERNET_NO_PERMISSION = BASE + 5;
    /**
     * 内部错误
     */
    int INNER_ERROR = -1;

    /**
     * 连接错误开始 - more detail
     */
    int CONNECT_ERROR_START = BASE;
    /**
     * 连接错误结束
     */
    int CONNECT_ERROR_END = BASE + 49;
    /**
     * https证书错误
     */
    int HTTPS_CERTIFICATE_ERROR = CONNECT_ERROR_START + 50;

    /**
     * SSL的错误开始
     */
    int SSL_ERROR_START = CONNECT_ERROR_START + 50;
    /**
     * SSL的错误结束
     */
    int SSL_ERROR_END = CONNECT_ERROR_START + 99;
    /**
     * ssl错误
     */
    int SSL_ERROR = SSL_ERROR_START + 1;
    /**
     * ssl协议错误
     */
    int SSL_PROTOCOL_ERROR = SSL_ERROR_START + 2;
    /**
     * ssl握手错误，就是TLS/SSL不兼容
     */
    int SSL_HANDSHAKE_ERROR = SSL_ERROR_START + 3;
    /**
     * SSL peer验证失败
     */
    int SSL_PEER_UNVERIFY_ERROR = SSL_ERROR_START + 4;

    /**
     * This range starts at 2100, so HTTP_TASK_CANCELLED is 2100 and SDK_FORBIDDEN is 2103.
     */
    int TASK_ABORT_ERROR_START = CONNECT_ERROR_START + 100;
    int TASK_ABORT_ERROR_END = CONNECT_ERROR_START + 149;
    /**
     * 请求在线程池未执行前被取消
     */
    int HTTP_TASK_CANCELLED = TASK_ABORT_ERROR_START + 0;

    /**
     * 错误的状态码（204或者小于200或者大于299的码）
     */
    int STATUS_CODE_INVALID = TASK_ABORT_ERROR_START + 1;
    /**
     * SDK使用方法不正确导致当前这个错误
     */
    int UNDETEMINED_RESPONSE_READER = TASK_ABORT_ERROR_START + 2;

    /**
     * This is 2103. URSException.from returns it for MalformedURLException and
     * URLInvalidException.
     */
    int SDK_FORBIDDEN = TASK_ABORT_ERROR_START + 3;
}
