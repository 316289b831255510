/*
 * Simple history entry that holds a title, a content line and a preformatted time string, and
 * implements IHistoryItem on top of the base JSON response. It reports zero for both the tag color
 * and the time in milliseconds, so date grouping in HistoryGroup skips it. createSampleItems
 * returns fixed entries.
 */
package com.netease.urs.android.accountmanager.library;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

/**
 * 历史列表项目的内容
 */
public class HistoryItem extends BaseJsonResponse implements IHistoryItem {
    /**
     * 标题
     */
    String title;

    /**
     * 内容,地址等
     */
    String content;
    /**
     * 时间
     */
    String time;

    public HistoryItem() {
    }

    /**
     * The time stays as display text; it is never parsed into the millisecond value used for
     * grouping.
     */
    public String getTime() {
        return time;
    }


    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public int getCircleTagColor(Context context) {
        return 0;
    }

    @Override
    public long getTimeInMillis() {
        // HistoryGroup.group and groupByData treat zero as having no time, so these items are
        // skipped there.
        return 0;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public HistoryItem(String title, String content, String time) {
        this.title = title;
        this.content = content;
        this.time = time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * Arrays.asList returns a fixed-size list: elements may be replaced, but adding or removing
     * throws.
     */
    public static List<HistoryItem> createSampleItems() {
        return Arrays.asList(
                new HistoryItem("移动端-示例商城", "浙江杭州", "15:33"),
                new HistoryItem("网页端-示例精选", "浙江杭州", "15:33"),
                new HistoryItem("移动端-示例商城", "浙江杭州", "15:33"),
                new HistoryItem("移动端-示例商城", "浙江杭州", "15:33"),
                new HistoryItem("移动端-示例商城", "浙江杭州", "15:33"),
                new HistoryItem("移动端-示例商城", "浙江杭州", "15:33"),
                new HistoryItem("移动端-示例商城", "浙江杭州", "15:33"),
                new HistoryItem("移动端-示例商城", "浙江杭州", "15:33"),
                new HistoryItem("移动端-示例商城", "浙江杭州", "15:33"),
                new HistoryItem("移动端-示例商城", "浙江杭州", "15:33"),
                new HistoryItem("移动端-示例商城", "浙江杭州", "15:33")
        );
    }
}
