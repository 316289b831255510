/*
 * Holds a process-wide handoff store: put() leaves an object under a key, and take() returns it
 * and removes it, so each stored value can be taken once. It is backed by a plain HashMap with no
 * locking.
 */
package com.netease.urs.android.accountmanager.tools;

import java.util.HashMap;

/**
 * 全局Put/Take队列
 */
public class GlobalPCQueen {

    private static GlobalPCQueen INSTANCE = new GlobalPCQueen();

    public static GlobalPCQueen getInstance() {
        return INSTANCE;
    }

    private HashMap<String, Object> store = new HashMap<>();


    public void put(String key, Object value) {
        store.put(key, value);
    }

    /**
     * Returns null if the key was never put or was already taken. The cast is unchecked, so a
     * wrong type only fails at the caller's assignment.
     */
    public <T> T take(String key) {
        Object take = store.remove(key);
        return (T) take;
    }
}
