/*
 * Resolves one host through the HttpDNS service to a single usable IP, wrapping IPv6 literals in
 * brackets, and keeps a process-wide key-to-IP map that other code fills and queries.
 */
package com.netease.urs.utils;

import android.text.TextUtils;

import com.netease.httpdns.HttpDnsService;
import com.netease.httpdns.module.DomainInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class HttpDNSUtil {

    /**
     * Shared by all threads; later puts for a key that is already present are ignored, and lookups
     * by value scan every entry.
     */
    private static final ConcurrentHashMap<String, String> ipCache = new ConcurrentHashMap<>();

    public static void cacheIpIfAbsent(String key, String ip) {
        ipCache.putIfAbsent(key, ip);
    }
    public static boolean isIpCached(String ip) {
        return ipCache.containsValue(ip);
    }

    public static String resolveIp(boolean isWifi, boolean hasIpv6, String host) {
        if (TextUtils.isEmpty(host)) return null;
        final List<String> hosts = new ArrayList<>();
        hosts.add(host);
        List<DomainInfo> domainInfos = HttpDnsService.getInstance().getMultIpsWithAsync(hosts, null);

        for (DomainInfo info : domainInfos) {
            if (host.equals(info.getHost())) {
                List<String> ips = info.getIps();
                // Only a live entry is used: ttl above zero, not marked expired and with at least
                // one IP; otherwise the loop goes on and null is returned.
                if (info.getTtl() > 0 && !info.isCacheExpires() && ips.size() > 0) {
                    String ip = ips.get(0);
                    // With hasIpv6 false the interface scan is skipped by short-circuit and the IP
                    // comes back unbracketed.
                    return NEIPV6Util.bracketIpv6Host(hasIpv6 && NEIPV6Util.hasIpv6Address(
                            isWifi), ip);
                }
            }
        }
        return null;
    }
}
