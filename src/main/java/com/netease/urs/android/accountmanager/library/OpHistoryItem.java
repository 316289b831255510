package com.netease.urs.android.accountmanager.library;

import android.content.Context;

import ray.toolkit.pocketx.annotation.JsonKey;

/**
 * 操作历史记录条目
 */
public class OpHistoryItem implements IHistoryItem {

    /**
     * 操作
     */
    @JsonKey("operation")
    private String operation;
    /**
     * 国家,地区
     */
    @JsonKey("location")
    private String location;
    /**
     * 操作时间,单位为毫秒
     */
    @JsonKey("opTime")
    private long opTime;

    @Override
    public String getContent() {
        return location;
    }

    @Override
    public int getCircleTagColor(Context context) {
        return 0;
    }

    @Override
    public long getTimeInMillis() {
        return opTime;
    }

    @Override
    public String getTitle() {
        return operation;
    }
}
