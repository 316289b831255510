package com.netease.android.extension.servicekeeper.id;

/**
 * Where a service is expected to live: this build keeps services in the local process only.
 */
public enum ServiceUniqueIdScope {
    LOCAL
}
