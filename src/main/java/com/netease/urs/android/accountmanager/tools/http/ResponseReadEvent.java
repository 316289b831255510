package com.netease.urs.android.accountmanager.tools.http;

/**
 * 处理entity的数据后通知
 */
public interface ResponseReadEvent {
    /**
     * 数据读取完成后的回调
     */
    void onResponseRead();
}
