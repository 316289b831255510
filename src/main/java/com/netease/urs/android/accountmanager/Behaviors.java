package com.netease.urs.android.accountmanager;

/**
 * Marks the classes whose behaviour is tracked (pages, the page map, the login confirmation).
 */
public interface Behaviors {
}
