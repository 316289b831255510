/*
 * Defines the SDK hosts and endpoint paths, and builds URIs from a host and a path. HostType ties
 * each routing choice (default, backup domain, IPv6 domain and backup IP) to its host string,
 * which XRequest.setPath joins with a path. The Login constants and DEVICE.YD_DEVICE_ID are paths
 * to be joined with a host. DEVICE.UPLOAD and LOG.LOG_UPLOAD are full addresses that XHttpExecutor
 * compares against request URIs.
 */
package com.netease.urs.ext.http;

import android.net.Uri;

import com.netease.urs.annotation.SDKExport;
import com.netease.urs.utils.CommonUtil;

@SDKExport
public class XUrl {
    private static final String SCHEME_HTTPS = "https";
    private static final String SCHEME_HTTP = "http";
    public static final String HOST = "sdk.account.example";
    public static final String BACKUP_HOST = "sdk2.account.example";
    public static final String BACKUP_IP = "203.0.113.10";
    private static final String IPV6_HOST = "sdk-v6.account.example";
    private static final String VERSION = "v1";

    public enum HostType {
        DEFAULT_HOST_TYPE(HOST),
        BACKUP_HOST_TYPE(BACKUP_HOST),
        BACKUP_IPV6_HOST_TYPE(IPV6_HOST),
        BACKUP_IP_TYPE(BACKUP_IP);

        /**
         * Host string that createUrl places in the URI authority.
         */
        public String host;

        HostType(String host) {
            this.host = host;
        }
    }

    /**
     * Always uses HTTPS; the three-argument form takes another scheme.
     */
    public static Uri createUrl(String host, String path) {
        return createUrl(SCHEME_HTTPS, host, path);
    }

    public static boolean isURSRequest(String urlStr) {
        // Only the default, backup and IPv6 host names are checked; BACKUP_IP is not in the list.
        String[] hosts = new String[]{HOST, BACKUP_HOST, IPV6_HOST};
        return CommonUtil.containsObject(urlStr, hosts);
    }

    public static Uri createUrl(String scheme, String host, String path) {
        // The path is used as given; every path constant below starts with a slash.
        Uri.Builder builder = new Uri.Builder()
                .scheme(scheme)
                .authority(host)
                .path(path);
        return builder.build();
    }

    @SDKExport
    public interface Login {
        /************************
         * 注册/登录公共接口
         ************************/
        String SDK_INIT = "/uns/sdk/app/v1/ini";
        String QR_LOGIN = "/uns/sdk/login/qr/v1/notify";
        String QR_LOGIN_FOR_MAIL = "/uns/sdk/login/qr/v1/qrnotify";
        String QR_CHECK = "/uns/sdk/login/qr/v1/qrCheck";
        String LOGOUT = "/uns/sdk/tk/v1/loginout";//退出登录
        String CHECK_TOKEN = "/uns/sdk/tk/v1/check";
        String EXCHANGE_TICKET_BY_TOKEN = "/uns/sdk/tk/v1/exTk";

        /************************
         * 手机号：登录/注册
         ************************/
        String ONE_PASS_GET_PHONE_NUM = "/uns/sdk/login/mob/oc/v1/pre";
        String ONE_PASS_LOGIN = "/uns/sdk/login/mob/oc/v1/login";
        String CHECK_PHONE_ACCOUNT_EXIST = "/uns/sdk/login/mob/ex/v1/check";
        String RECEIVE_SMS = "/uns/sdk/login/mob/sms/v1/send";
        String UP_SMS_LOGIN = "/uns/sdk/login/mob/sms/v1/check";
        String DOWN_SMS_LOGIN = "/uns/sdk/login/mob/sms/v1/login";
        String PHONE_LOGIN = "/uns/sdk/login/mob/pwd/v1/login";//手机号+密码登录

        /************************
         * 手机号：注册(上行/下行)
         ************************/
        String RECEIVE_PHONE_REGISTER_SMS = "/uns/sdk/reg/mob/v1/send";
        String UP_SMS_PHONE_REGISTER = "/uns/sdk/reg/mob/v1/up/register";
        String DOWN_SMS_PHONE_REGISTER = "/uns/sdk/reg/mob/v1/register";

        /************************
         * 邮箱登录
         ************************/
        String MAIL_LOGIN = "/uns/sdk/login/mail/pwd/v1/login";//邮箱+密码登录
        String MAIL_CHECK_RECEIVE_SMS = "/uns/sdk/login/mail/pwd/v1/send";
        String MAIL_CHECK_LOGIN = "/uns/sdk/login/mail/pwd/v1/verify";

        /***************************
         * 第三方登录
         ***************************/
        String OAUTH_LOGIN = "/uns/sdk/login/oauth/v1/login";

    }

    @SDKExport
    public interface DEVICE {
        String YD_DEVICE_ID = "/uns/dv/v1/dq";
        /**
         * A full address, not a path: XHttpExecutor matches request URIs against it by prefix and
         * reads those replies as plain text.
         */
        String UPLOAD = "https://fl.account.example/collect/__utm.gif";
    }

    @SDKExport
    public interface LOG {
        /**
         * A full address; XHttpExecutor skips statistics reporting only for failed requests whose
         * URI equals it exactly.
         */
        String LOG_UPLOAD = "https://factor.account.example/customers/access";
    }
}
