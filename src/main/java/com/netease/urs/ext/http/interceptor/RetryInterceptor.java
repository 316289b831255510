/*
 * Re-sends a failed request against a series of fallback addresses until it succeeds or the
 * client's retry limit is passed. On each failure it logs the attempt into a running message and
 * moves the request's host type from default to backup host to backup IP. It tries HTTP DNS where
 * enabled, rewrites the URI authority and reports a statistics event. The static lastHostType
 * records the host type of the most recent success.
 */
package com.netease.urs.ext.http.interceptor;

import android.net.Uri;
import android.text.TextUtils;

import com.netease.android.extension.servicekeeper.master.IServiceKeeperMaster;
import com.netease.urs.err.URSException;
import com.netease.urs.ext.http.XHttpClient;
import com.netease.urs.ext.http.XRequest;
import com.netease.urs.ext.http.XResponse;
import com.netease.urs.ext.http.XUrl;
import com.netease.urs.ext.http.chain.Chain;
import com.netease.urs.model.URSConfig;
import com.netease.urs.modules.networkstatus.NetWorkStatus;
import com.netease.urs.modules.sdklog.SDKStatisticsBuilder;
import com.netease.urs.utils.ExtensionUtil;
import com.netease.urs.utils.HttpDNSUtil;

import java.util.regex.Pattern;

public class RetryInterceptor extends SkmInterceptor {


    /**
     * Shared by all instances and threads, and written only after a successful call.
     */
    public static XUrl.HostType lastHostType = XUrl.HostType.DEFAULT_HOST_TYPE;

    public RetryInterceptor(IServiceKeeperMaster master) {
        super(master);
    }

    @Override
    public XResponse intercept(Chain chain) throws Exception {
        int retryCount = 0;
        StringBuilder stringBuilder = null;

        final XRequest request = chain.request();
        XHttpClient client = request.getClient();
        // The same request object is mutated and re-sent each turn, so changes to its URI, host
        // type and headers carry over to the next attempt.
        while (true) {
            try {
                XResponse response = chain.proceed(request);
                lastHostType = request.getHostType();
                return response;
            } catch (Exception e) {
                Uri uri = request.getUri();

                String host = uri.getHost();
                if (stringBuilder == null) {
                    stringBuilder = new StringBuilder();
                }
                stringBuilder.append(String.format("url = %s, e = %s", uri.toString(), e)).append("\n");

                XUrl.HostType hostType = request.getHostType();
                final URSConfig config = ExtensionUtil.getConfig(getMaster());
                String ip = null;

                NetWorkStatus networkStatus = ExtensionUtil.getNetworkStatus(getMaster());
                final boolean ipv4 = (networkStatus != null && networkStatus.isWifi());

                switch (hostType) {
                    case DEFAULT_HOST_TYPE:
                        String ipRegex = "^(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}$";
                        // A host that is already an IP address cannot be resolved again, so the
                        // request moves straight to the backup host.
                        if (Pattern.matches(ipRegex, host)) {
                            hostType = XUrl.HostType.BACKUP_HOST_TYPE;
                            request.setHostType(hostType);
                            ip = hostType.host;
                        } else {
                            if (config.isHttpDnsToggle()) {
                                ip = HttpDNSUtil.resolveIp(ipv4,config.isIPV6(), host);
                            }
                            // When HTTP DNS is off or returns nothing, the backup host is used and
                            // also set as the host header. A resolved IP leaves the host type
                            // unchanged, so the next failure takes this branch again.
                            if(TextUtils.isEmpty(ip)) {
                                hostType = XUrl.HostType.BACKUP_HOST_TYPE;
                                request.setHostType(hostType);
                                request.putHeader("host", hostType.host);
                                ip = hostType.host;
                            }
                        }
                        break;

                    case BACKUP_HOST_TYPE:
                        if (Pattern.matches("^(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}$", host)) {
                            hostType = XUrl.HostType.BACKUP_IP_TYPE;
                            request.setHostType(hostType);
                            ip = hostType.host;
                        } else {
                            if (config.isHttpDnsToggle()) {
                                ip = HttpDNSUtil.resolveIp(ipv4, config.isIPV6(), host);
                            }
                            if(TextUtils.isEmpty(ip)) {
                                hostType = XUrl.HostType.BACKUP_IP_TYPE;
                                request.setHostType(hostType);
                                ip = hostType.host;
                            }
                        }
                        break;

                    // Any other type, including BACKUP_IP_TYPE, wraps back to the default host, so
                    // the addresses cycle.
                    default:
                        hostType = XUrl.HostType.DEFAULT_HOST_TYPE;
                        request.setHostType(hostType);
                        ip = hostType.host;
                        break;
                }
                uri = request.getUri();
                // Only the authority changes, and scheme, path and query stay as they were.
                request.setUri(uri.buildUpon().authority(ip).build());

                URSException ursException = URSException.convert(e);

                SDKStatisticsBuilder.create()
                        .code(772017)
                        .message(e.getLocalizedMessage())
                        .throwable(ursException)
                        .extra("retryCount", ++retryCount)
                        .extra("url", request.getUri().toString())
                        .extras(request.getFields())
                        .report(getMaster());

                // Checked after the report, with retryCount already incremented. With a limit of
                // 2, the failures count 1, 2 and 3 and the third throws, so there are at most
                // three attempts.
                if (retryCount > client.getMaxRetries()) {
                    // The message lists every attempted URL with its exception, one per line.
                    throw URSException.create(772016, String.format("网络请求超过最大重试次数: %s", stringBuilder));
                }
            }
        }
    }
}
