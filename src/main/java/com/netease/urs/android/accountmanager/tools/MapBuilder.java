/*
 * Fluent wrapper that puts entries straight into the map the caller supplied. build() returns that
 * same map, so the source map is modified rather than copied.
 */
package com.netease.urs.android.accountmanager.tools;

import java.util.Map;

public class MapBuilder<K, V> {
    private Map<K, V> map;

    public static <K, V> MapBuilder<K, V> fromMap(Map<K, V> src) {
        MapBuilder builder = new MapBuilder();
        builder.map = src;
        return builder;
    }

    public MapBuilder<K, V> put(K key, V value) {
        map.put(key, value);
        return this;
    }

    public Map<K, V> build() {
        return map;
    }
}
