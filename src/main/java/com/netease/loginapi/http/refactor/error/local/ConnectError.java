/*
 * Client-side connection failures, with a nested subclass for SSL failures; every instance is
 * created under the category NETWORK_INVALID.
 */
package com.netease.loginapi.http.refactor.error.local;

import com.netease.loginapi.http.refactor.error.HttpLocalError;

public class ConnectError extends HttpLocalError {

    public static final int NETWORK_INVALID = 2000;
    public static final int CONNECT_TIMEOUT = 2001;
    public static final int CONNECT_REFUSED = 2002;
    public static final int CONNECT_ABORT = 2003;
    public static final int UNKNOWN_HOST = 2004;
    public static final int NO_PERMISSION = 2005;

    public static class SslError extends ConnectError {

        public static final int HTTPS_CERTIFICATE_ERROR = 2010;
        public static final int SSL_ERROR = 2011;
        public static final int SSL_PROTOCOL_ERROR = 2012;
        public static final int SSL_HANDSHAKE_ERROR = 2013;
        public static final int SSL_PEER_UNVERIFY_ERROR = 2014;

        public SslError(int code) {
            // Names are looked up in SslError's own fields only: new SslError(2013) gets the
            // message SSL_HANDSHAKE_ERROR, while new SslError(2001) finds no match and gets
            // codeToName's default.
            this(code, codeToName(code, SslError.class));
        }

        public SslError(int code, String message) {
            super(code, message);
        }

        public SslError(int code, Throwable e) {
            super(code, e);
        }
    }

    public ConnectError(int code) {
        this(code, codeToName(code, ConnectError.class));
    }

    public ConnectError(int code, String message) {
        // The category is NETWORK_INVALID, which equals the first code constant, so category and
        // code can both be 2000.
        super(NETWORK_INVALID, code, message);
    }

    public ConnectError(int code, Throwable e) {
        super(NETWORK_INVALID, code, e);
    }
}
