package com.netease.httpdns;

import android.content.Context;

import com.netease.httpdns.module.DomainInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the HTTP DNS SDK (not available): it resolves nothing, so hosts go to the system
 * resolver.
 */
public class HttpDnsService {

    private static final HttpDnsService INSTANCE = new HttpDnsService();

    public static HttpDnsService getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
    }

    public void clearDNSCache() {
    }

    public List<DomainInfo> getMultIpsWithAsync(List<String> hosts, Object listener) {
        return new ArrayList<>();
    }
}
