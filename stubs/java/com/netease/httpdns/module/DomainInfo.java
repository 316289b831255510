package com.netease.httpdns.module;

import java.util.List;

/**
 * Stand-in for the HTTP DNS SDK's resolved host (the SDK is not available).
 */
public interface DomainInfo {

    String getHost();

    List<String> getIps();

    long getTtl();

    boolean isCacheExpires();
}
