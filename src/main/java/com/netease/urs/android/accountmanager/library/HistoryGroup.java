/*
 * Groups history entries by calendar day for list display, producing flat lists in which each date
 * header object is directly followed by its entries. group and groupByData bucket IHistoryItem
 * objects by their formatted month and day. flat instead expands prebuilt HistoryGroup objects
 * that already carry their HistoryItem lists, and test supplies fixed sample groups.
 */
package com.netease.urs.android.accountmanager.library;

import android.content.Context;

import com.netease.am.expose.Reserved;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 历史记录组信息
 */
public class HistoryGroup implements Reserved {
    /**
     * 日期
     */
    String date;

    /**
     * 历史记录列表
     */
    List<HistoryItem> historyItems;

    /**
     * Builds three fixed sample groups of four HistoryItem entries each, in display order.
     */
    public static List<HistoryGroup> test() {
        List<HistoryGroup> groups = new ArrayList<>();
        HistoryGroup g1 = new HistoryGroup("今天", Arrays.asList(
                new HistoryItem("移动端-示例商城", "浙江杭州", "15:33"),
                new HistoryItem("网页端-示例精选", "浙江杭州", "15:33"),
                new HistoryItem("移动端-示例商城", "浙江杭州", "15:33"),
                new HistoryItem("移动端-示例商城", "浙江杭州", "15:33")));

        HistoryGroup g2 = new HistoryGroup("昨天", Arrays.asList(
                new HistoryItem("移动端-示例商城", "浙江杭州", "15:33"),
                new HistoryItem("网页端-示例精选", "浙江杭州", "15:33"),
                new HistoryItem("移动端-示例商城", "浙江杭州", "15:33"),
                new HistoryItem("移动端-示例商城", "浙江杭州", "15:33")));
        HistoryGroup g3 = new HistoryGroup("星期四", Arrays.asList(
                new HistoryItem("移动端-示例商城", "浙江杭州", "15:33"),
                new HistoryItem("网页端-示例精选", "浙江杭州", "15:33"),
                new HistoryItem("移动端-示例商城", "浙江杭州", "15:33"),
                new HistoryItem("移动端-示例商城", "浙江杭州", "15:33")));
        groups.add(g1);
        groups.add(g2);
        groups.add(g3);

        return groups;
    }

    /**
     * 转为扁平结构,组后紧跟其条目
     * @param groups 分组后的列表
     * @return 扁平列表
     */
    public static List<Object> flat(List<HistoryGroup> groups){
        List<Object> out=new ArrayList<>();
        // The item list of each group must be non-null, because addAll on null throws.
        for (HistoryGroup g:groups){
            out.add(g);
            out.addAll(g.getHistoryItems());
        }

        return out;
    }
    /**
     * 按日期分组输出,如果history为null,直接返回out
     *
     * @param history 历史信息
     * @param out out!=null时,将往列表添加分组及新的列表,如果out==null则新建,
     * @return 输出列表
     */
    public static List<Object> group(Context context, List<Object> out, List<IHistoryItem> history) {
        if(out==null){
            out=new ArrayList<>();
        }
        //空数据
        if (history == null) {
            return out;
        }

        Calendar.getInstance().setTimeInMillis(System.currentTimeMillis());
        //按日期归类
        Map<String, List<IHistoryItem>> layered = new LinkedHashMap<>();
        String dateString;
        // Keys use only the month and day, so the same date in different years shares a bucket;
        // formatting uses the default time zone and locale.
        SimpleDateFormat format = new SimpleDateFormat("MM-dd");
        for (IHistoryItem item : history) {
            long time = item.getTimeInMillis();
            // Entries with a zero time cannot be placed on a date and are dropped; HistoryItem
            // always reports zero, so it never appears in this output.
            if (time == 0) {
                continue;
            }
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(time);
            dateString = format.format(c.getTime());

            // The LinkedHashMap keeps buckets in first-seen order. For example, times on 03-05,
            // 03-04 and 03-05 give the header 03-05 with two items, then 03-04 with one item.
            List<IHistoryItem> n = layered.get(dateString);
            if (n == null) {
                n = new ArrayList<>();
                layered.put(dateString, n);
            }
            n.add(item);
        }

        //输出分组信息
        for (String date:layered.keySet()) {
            // Header objects carry only the date; their own item list stays null, and the entries
            // follow them directly in the output list.
            out.add(new HistoryGroup(date));
            out.addAll(layered.get(date));
        }

        return out;
    }

    /**
     * Uses the same bucketing as group but keys on MM/dd and writes into the caller's map, which
     * may already hold buckets that new items are appended to. history must be non-null.
     */
    public static void groupByData(Map<String, List<IHistoryItem>> layered, List<IHistoryItem> history) {
        Calendar.getInstance().setTimeInMillis(System.currentTimeMillis());
        //按日期归类
        String dateString;
        SimpleDateFormat format = new SimpleDateFormat("MM/dd");
        for (IHistoryItem item : history) {
            long time = item.getTimeInMillis();
            if (time == 0) {
                continue;
            }
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(time);
            dateString = format.format(c.getTime());

            List<IHistoryItem> n = layered.get(dateString);
            if (n == null) {
                n = new ArrayList<>();
                layered.put(dateString, n);
            }
            n.add(item);
        }
    }

    public String getDate() {
        return date;
    }

    public List<HistoryItem> getHistoryItems() {
        return historyItems;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setHistoryItems(List<HistoryItem> historyItems) {
        this.historyItems = historyItems;
    }

    /**
     * Date-only header, as produced by group.
     */
    public HistoryGroup(String date) {
        this.date = date;
    }

    public HistoryGroup(String date, List<HistoryItem> historyItems) {
        this.date = date;
        this.historyItems = historyItems;
    }

    public HistoryGroup() {
    }
}
