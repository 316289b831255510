/*
 * IO error codes, each a fixed offset from BASE 1000 (for example JSON_EXCEPTION is 1004 and
 * EMPTY_RESPONSE is 1022). Offsets such as 5 and 21 are not assigned in this interface.
 */
package com.netease.am.expose;

public interface IOCode {
    int BASE = 1000;
    /**
     * BASE_END is 1999, which closes the 1000-1999 IO band that URSException's class doc
     * describes.
     */
    int BASE_END = BASE + 999;
    /**
     * url不合法
     */
    int URL_INVALID = BASE + 1;
    /**
     * Charset不合法
     */
    int CHARSET_INVALID = BASE + 2;
    /**
     * 非法参数
     */
    int INVALID_PARAMS = BASE + 3;
    /**
     * json转换异常
     */
    int JSON_EXCEPTION = BASE + 4;
    /**
     * 加密时出错
     */
    int ENCRYPTION_ERROR = BASE + 6;
    /**
     * 解密时出错
     */
    int DECRYPTION_ERROR = BASE + 7;
    /**
     * 返回结果类型异常
     */
    int INVALID_RESPONSE_TYPE = BASE + 20;
    /**
     * 返回结果为空（null或string内容为null）
     */
    int EMPTY_RESPONSE = BASE + 22;
    /**
     * 返回结果出现无法解析的错误
     */
    int INVALID_RESPONSE = BASE + 23;
}
