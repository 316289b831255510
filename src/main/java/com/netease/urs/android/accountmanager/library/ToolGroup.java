/*
 * Supplies tool groups. Default groups are parsed from an asset JSON file chosen by account type
 * and cached per file in sCache. They are handed out as deep copies, so callers can edit or prune
 * them without touching the cache. flatToolGroups then turns groups into one grid list with a
 * title entry per group, row-end flags and a filler entry that completes a short last row.
 */
package com.netease.urs.android.accountmanager.library;

import android.content.Context;

import com.netease.am.expose.Reserved;
import com.netease.urs.android.accountmanager.Tracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import ray.toolkit.pocketx.annotation.JsonKey;
import ray.toolkit.pocketx.tool.Toolkits;
import ray.toolkit.pocketx.tool.json.LiteJson;
import ray.toolkit.pocketx.tool.json.reflect.TypeToken;

public class ToolGroup implements Reserved, Cloneable {
    final static String TAG = "ToolGroup";
    @JsonKey("key")
    private String key;
    @JsonKey("text")
    private String title;
    @JsonKey("subItems")
    private List<ToolItem> toolItems;

    @JsonKey("enabled")
    private boolean enabled;

    /**
     * 缓存从assets读取的默认工具数据.
     */
    final static HashMap<String, List<ToolGroup>> sCache = new HashMap<String, List<ToolGroup>>();

    public ToolGroup() {
    }

    private static List<ToolGroup> copy(List<ToolGroup> from) {
        // A null source gives an empty list, so this method never returns null.
        List<ToolGroup> to = from == null ? new ArrayList<ToolGroup>(0) : new ArrayList<ToolGroup>(from.size());
        if (from != null) {
            for (ToolGroup item : from) {
                to.add(item.clone());
            }
        }
        return to;
    }

    /**
     * 根据账号类型，读取默认的工具分组列表并返回其副本.
     */
    public static List<ToolGroup> createItemsByAccount(Context context, Account account) {
        final String FILE_DEFAULT_TOOLS = "default_tools";
        final String FILE_DEFAULT_MOBILE_TOOLS = "default_mobile_tools";
        final String FILE_DEFAULT_EMAIL_TOOLS = "default_email_tools";
        int accountType = account == null ? -1 : account.getAccountType();
        String fileName = null;
        // Type 1 reads default_email_tools, 2 reads default_mobile_tools, and anything else,
        // including a null account, reads default_tools.
        switch (accountType) {
            case 1:
                fileName = FILE_DEFAULT_EMAIL_TOOLS;
                break;
            case 2:
                fileName = FILE_DEFAULT_MOBILE_TOOLS;
                break;
            default:
                fileName = FILE_DEFAULT_TOOLS;
        }
        List<ToolGroup> group = sCache.get(fileName);
        // A read or parse failure is logged and nothing is cached. The next call tries the asset
        // again, and this one returns an empty list.
        try {
            if (group == null) {
                group = LiteJson.fromJson(Toolkits.readAsString(context.getAssets().open(fileName), "utf-8"),
                        new TypeToken<List<ToolGroup>>() {
                        });
                sCache.put(fileName, group);
            }
        } catch (Exception e) {
            Tracker.logExceptionMessage(TAG, e);
        }
        return copy(group);
    }

    /**
     * 根据传来的分组列表，拆为带标题的list, 用于显示
     *
     * @param gridSpanCount 横向Item的数量
     */
    public static List<ToolItem> flatToolGroups(List<ToolGroup> group, final int gridSpanCount) {
        List<ToolItem> toolItems = new ArrayList<ToolItem>();
        applystart:
        for (int i = 0; i < group.size(); i++) {
            ToolGroup toolGroup = group.get(i);
            List<ToolItem> items = toolGroup.getToolItems();
            if (Toolkits.isListEmpty(items)) {
                continue applystart;
            }
            //插入title
            toolItems.add(ToolItem.title(toolGroup.getTitle(), gridSpanCount));

            // With gridSpanCount 4 and 6 items, overflowCount is 2 and startIndex is 4; item 3 is
            // marked last, and after item 5 a span of 2 fills the row. With 8 items no span is
            // added. gridSpanCount must be positive, since 0 makes the modulo throw
            // ArithmeticException.
            int overflowCount = items.size() % gridSpanCount;
            int startIndex = items.size() / gridSpanCount * gridSpanCount;
            for (int j = 0; j < items.size(); j++) {
                final ToolItem item = items.get(j);
                // Sets isLast on the group's own ToolItem objects and never resets it, so items
                // flattened again keep earlier flags.
                if ((j + 1) % gridSpanCount == 0) {
                    item.isLast = true;
                }
                toolItems.add(items.get(j));
                //插入一个占位item
                if (overflowCount != 0 && j >= startIndex && j == items.size() - 1) {
                    toolItems.add(ToolItem.span(overflowCount));
                }
            }
        }

        return toolItems;
    }

    @Override
    public boolean equals(Object o) {
        // Equal when titles are non-null and match and the item lists are equal; key and enabled
        // are ignored.
        if (o instanceof ToolGroup) {
            ToolGroup g2 = (ToolGroup) o;
            return title != null && title.equals(g2.title)
                    && (toolItems == null ? g2.toolItems == null : toolItems.equals(g2.toolItems));
        }
        return super.equals(o);
    }

    public ToolItem getItemByKey(String key) {
        if (toolItems != null) {
            for (ToolItem toolItem : toolItems) {
                // Returns the first item with that key, or null when none matches or toolItems is
                // null.
                if (toolItem.getKey().equals(key)) {
                    return toolItem;
                }
            }
        }
        return null;
    }

    public String getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }

    public List<ToolItem> getToolItems() {
        return toolItems;
    }

    public void removeToolItems(String... toDels) {
        if (toDels != null && !Toolkits.isListEmpty(toolItems)) {
            // Removal goes through the iterator so the list can shrink while being walked; it
            // edits this group's list in place.
            Iterator<ToolItem> it = toolItems.iterator();
            while (it.hasNext()) {
                if (Toolkits.inArray(it.next().getKey(), toDels)) {
                    it.remove();
                }
            }

        }
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setToolItems(List<ToolItem> toolItems) {
        this.toolItems = toolItems;
    }

    public ToolGroup(String title, List<ToolItem> toolItems) {
        this.title = title;
        this.toolItems = toolItems;
    }

    @Override
    public ToolGroup clone() {
        // Copies the item list and clones each item, so changes to a copy's items don't reach the
        // cached group. On failure this same instance comes back, and copy() would then share it
        // with the caller.
        try {
            ToolGroup g = (ToolGroup) super.clone();
            if (toolItems != null) {
                g.toolItems = new ArrayList<ToolItem>();
                for (ToolItem item : toolItems) {
                    g.toolItems.add(item.clone());
                }
            }
            return g;
        } catch (Exception e) {
            // 克隆失败时返回自身
        }
        return this;
    }

}
