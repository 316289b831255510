package com.netease.urs.android.accountmanager.widgets.autoload;

/**
 * Load progress states, as noted beside each value.
 */
public enum AutoloadEvent {
    LOADING, // 加载中
    DONE, // 加载结束
    FAIL; // 加载失败
}
