/*
 * Error codes for URL, charset, parameter, JSON, encryption and response failures, all inside 1000
 * to 1999 and written as offsets from BASE. Values 1005, 1008 to 1019 and 1021 are not assigned
 * here, and BASE itself names the whole group rather than one failure.
 */
package com.netease.loginapi.expose;

public interface IOCode {

    /** IO错误、无效参数、不可能到达的状态 */
    int BASE = 1000;

    /** URL地址非法 */
    int URL_INVALID = BASE + 1;

    /** 字符集编码失败 */
    int CHARSET_INVALID = BASE + 2;

    /** 无效的输入参数，客户端 */
    int INVALID_PARAMS = BASE + 3;

    /** JSON解析异常 */
    int JSON_EXCEPTION = BASE + 4;

    /** 加密失败 */
    int ENCRYPTION_ERROR = BASE + 6;

    /** 解密失败 */
    int DECRYPTION_ERROR = BASE + 7;

    /** 非OK状态码 */
    int INVALID_RESPONSE_TYPE = BASE + 20;

    /** 空的响应 */
    int EMPTY_RESPONSE = BASE + 22;

    /** 无效的响应数据 */
    int INVALID_RESPONSE = BASE + 23;

    /** IO错误码范围的结束值 */
    int BASE_END = 1999;
}
