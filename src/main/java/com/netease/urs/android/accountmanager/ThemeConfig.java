/*
 * Contract between ThemeBuilder and the screen it decorates. The host answers layout questions
 * such as context, title bar placement and visibility, shadow rect, scrolling, title text and menu
 * items, and it handles menu clicks. The setter, lookup and getProgress methods let callers reach
 * the builder through the host, as ThemeActivity does.
 */
package com.netease.urs.android.accountmanager;

import android.content.Context;
import android.graphics.Rect;

import com.netease.am.expose.Progress;
import com.netease.urs.android.accountmanager.widgets.MenuItem;

import java.util.List;

public interface ThemeConfig {
    Context getContext();

    /**
     * 内容是否布局在标题栏下方
     *
     * @return -
     */
    boolean isTitleBarAtTop();

    /**
     * 配置阴影矩形
     *
     * @return -
     */
    Rect getShadowRect();

    /**
     * 标题栏左右的菜单项添加
     */
    void addMenuItems(List<MenuItem> menuItems);

    void setTitleBarColor(int color);

    boolean isScrollable();

    boolean isTitleBarVisible();

    void setTitle2(String title);

    /**
     * 根据图标ID查找MenuItem
     *
     * @param resId -
     * @return -
     */
    MenuItem findMenuItemByIcon(int resId);

    int getTitleBarColor();

    String getTitleText();

    /**
     * 标题栏菜单点击
     *
     * @param menuItem -
     */
    void onMenuItemClick2(MenuItem menuItem);

    MenuItem findMenuItemById(int itemId);

    MenuItem getMenuItem(MenuItem.Area area, int position);

    Progress getProgress();
}
