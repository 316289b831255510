/*
 * Connection-level errors raised on the device. Every constructor uses NETWORK_INVALID (2000) as
 * the category, and the int constants identify specific failures. The code-only constructors use
 * the matching constant's name as the message. The nested SslError keeps the same category for SSL
 * and certificate failures in 2010–2014.
 */
package com.netease.am.http.refactor.error.local;

import com.netease.am.http.refactor.error.HttpLocalError;
import com.netease.am.http.refactor.error.URSHttpException;

public class ConnectError extends HttpLocalError{

    public ConnectError(int errorCode, String msg) {
        super(NETWORK_INVALID,errorCode, msg);
    }

    public ConnectError(int errorCode, Throwable tr) {
        super(NETWORK_INVALID,errorCode, tr);
    }

    public ConnectError(int errorCode) {
        // For example, new ConnectError(2002) gets the message "CONNECT_REFUSED", and a code with
        // no constant here gets an empty message.
        this(errorCode, URSHttpException.codeToName(errorCode, ConnectError.class));
    }

    /**
     * Because this constant sits in the searched class, codeToName also maps code 2000 to
     * "NETWORK_INVALID".
     */
    public static final int NETWORK_INVALID = 2000;

    /** 网络连接超时**/
    public static final int CONNECT_TIMEOUT = 2001;

    /** 网络连接拒绝 **/
    public static final int CONNECT_REFUSED = 2002;

    /** 网络连接被取消 **/
    public static final int CONNECT_ABORT = 2003;

    /** 域名解析失败 **/
    public static final int UNKNOWN_HOST = 2004;




    //没访问网络权限
    public static final int NO_PERMISSION=2005;


    public static class SslError extends ConnectError {

        public SslError(int errorCode, String msg) {
            super(errorCode, msg);
        }

        public SslError(int errorCode, Throwable tr) {
            super(errorCode, tr);
        }

        public SslError(int errorCode) {
            // Only SslError's own fields are searched, so a connection code such as 2001 passed
            // here produces an empty message.
            this(errorCode, URSHttpException.codeToName(errorCode, SslError.class));
        }


        public static final int HTTPS_CERTIFICATE_ERROR = 2010;

        /**
         * 第一次初始化SSL套接字时出现错误
         **/
        public static final int SSL_ERROR = 2011;

        /**
         * SSL连接过程协议错误
         **/
        public static final int SSL_PROTOCOL_ERROR = 2012;

        /**
         * SSL握手失败
         **/
        public static final int SSL_HANDSHAKE_ERROR = 2013;

        /** ssl服务端身份验证失败 **/
        public static final int SSL_PEER_UNVERIFY_ERROR = 2014;
    }
}
