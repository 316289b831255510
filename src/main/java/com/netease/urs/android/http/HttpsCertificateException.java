/*
 * Unchecked wrapper for the cause of a failed HTTPS setup.
 */
package com.netease.urs.android.http;

/**
 * 按配置的证书信任方式建立 HTTPS 连接失败
 */
public class HttpsCertificateException extends RuntimeException {

    public HttpsCertificateException(Throwable cause) {
        super(cause);
    }
}
