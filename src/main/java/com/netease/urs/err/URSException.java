package com.netease.urs.err;

import java.net.ConnectException;
import java.net.SocketException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLProtocolException;

/**
 * An error of the SDK: code is the SDK's own code (66xxxx local, 77xxxx network) or the server's
 * result; aideCode a second code from a third-party SDK; url the path of the request that failed.
 */
public class URSException extends Exception {

    public final int code;
    public final int aideCode;
    public final String url;
    public final String msg;
    public final ErrorStyle errorStyle;

    private URSException(int code, int aideCode, String url, String msg, ErrorStyle errorStyle, Throwable cause) {
        super(msg, cause);
        this.code = code;
        this.aideCode = aideCode;
        this.url = url;
        this.msg = msg;
        this.errorStyle = errorStyle;
    }

    public static URSException create(int code, String msg) {
        return new URSException(code, 0, null, msg, null, null);
    }

    public static URSException create(int code, String msg, Throwable cause) {
        return new URSException(code, 0, null, msg, null, cause);
    }

    public static URSException create(int code, String msg, ErrorStyle errorStyle) {
        return new URSException(code, 0, null, msg, errorStyle, null);
    }

    public static URSException create(int code, int aideCode, String msg) {
        return new URSException(code, aideCode, null, msg, null, null);
    }

    public static URSException create(int code, String url, String msg, ErrorStyle errorStyle) {
        return new URSException(code, 0, url, msg, errorStyle, null);
    }

    public static URSException create(int code, int aideCode, String url, String msg, ErrorStyle errorStyle) {
        return new URSException(code, aideCode, url, msg, errorStyle, null);
    }

    /**
     * e itself when it is a URSException; a connection or SSL failure gets its 7720xx code (the
     * legacy 20xx code plus 770000, see InnerCodeConvert), anything else 660001.
     */
    public static URSException convert(Exception e) {
        if (e instanceof URSException) {
            return (URSException) e;
        }
        int code = 660001;
        if (e instanceof ConnectException) {
            code = 772002;
        } else if (e instanceof SocketException) {
            code = 772003;
        } else if (e instanceof UnknownHostException) {
            code = 772004;
        } else if (e instanceof SecurityException) {
            code = 772005;
        } else if (e instanceof SSLProtocolException) {
            code = 772012;
        } else if (e instanceof SSLHandshakeException) {
            code = 772013;
        } else if (e instanceof SSLPeerUnverifiedException) {
            code = 772014;
        } else if (e instanceof SSLException) {
            code = 772011;
        }
        return new URSException(code, 0, null, String.valueOf(e), null, e);
    }

    @Override
    public String toString() {
        return "URSException{code=" + code + ", url=" + url + ", msg=" + msg + "}";
    }
}
