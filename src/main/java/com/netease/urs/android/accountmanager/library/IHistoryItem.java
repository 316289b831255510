package com.netease.urs.android.accountmanager.library;

import android.content.Context;

/**
 * 历史记录条目
 */
public interface IHistoryItem {
    String getContent();

    /**
     * 获取圆形标签
     *
     * @param context 上下文
     * @return 颜色
     */
    int getCircleTagColor(Context context);

    /**
     * Milliseconds; 0 makes the grouping methods skip the item.
     */
    long getTimeInMillis();
    String getTitle();

}
