/*
 * Base activity whose content goes inside the themed frame that ThemeBuilder builds. It answers
 * the ThemeConfig questions with defaults and forwards title, menu and progress calls to the
 * builder. The defaults are a back icon on the left that finishes the activity, no title text, a
 * visible title bar above the content, no scrolling, and a one-pixel top shadow rect. themeBuilder
 * is created in onCreate, so setContentView and the forwarding methods work only after
 * super.onCreate has run.
 */
package com.netease.urs.android.accountmanager;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.netease.am.expose.Progress;
import com.netease.urs.android.accountmanager.base.BaseActivity;
import com.netease.urs.android.accountmanager.constants.Const;
import com.netease.urs.android.accountmanager.widgets.MenuItem;

import java.util.List;

/**
 * 主题样式的Activity
 */
public abstract class ThemeActivity extends BaseActivity implements ThemeConfig, Const {

    private ThemeBuilder themeBuilder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        themeBuilder = new ThemeBuilder(this, (ViewGroup) getWindow().getDecorView());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // setStatusBarColor needs API 21, and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS has to be set
            // for the color to take effect.
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflating with a null parent drops the layout root's own layout params; attachContent
        // gives the content match-parent params of its own.
        View contentView = LayoutInflater.from(this).inflate(layoutResID, null);
        super.setContentView(themeBuilder.attachContent(contentView));
    }

    @Override
    public void addMenuItems(List<MenuItem> menuItems) {
        //默认仅显示返回按钮
        menuItems.add(new MenuItem(MenuItem.Area.LEFT, MenuItem.Type.ICON, R.drawable.ic_menu_back));
    }

    @Override
    public String getTitleText() {
        return null;
    }

    @Override
    public void onMenuItemClick2(MenuItem menuItem) {
        switch (menuItem.resId) {
            case R.drawable.ic_menu_back:
                finish();
                break;
        }
    }

    @Override
    public boolean isTitleBarVisible() {
        return true;
    }

    @Override
    public boolean isScrollable() {
        return false;
    }

    @Override
    public MenuItem findMenuItemByIcon(int iconId) {
        return themeBuilder.findMenuItemByIcon(iconId);
    }

    @Override
    public int getTitleBarColor() {
        // Zero makes ThemeBuilder fall back to its titlebar color resource.
        return 0;
    }

    @Override
    public boolean isTitleBarAtTop() {
        return true;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public Rect getShadowRect() {
        // Because this rect is non-null, attachContent wraps the content in a shadow frame even
        // when nothing scrolls.
        return new Rect(0, 1, 0, 0);
    }

    @Override
    public Progress getProgress() {
        return themeBuilder;
    }


    @Override
    public void setTitle2(String title) {
        themeBuilder.setTitle2(title);
    }

    @Override
    public MenuItem findMenuItemById(int id) {
        return themeBuilder.findMenuItemById(id);
    }

    @Override
    public void setTitleBarColor(int color) {
        themeBuilder.setTitleBarColor(color);
    }

    @Override
    public MenuItem getMenuItem(MenuItem.Area area, int position) {
        return themeBuilder.getMenuItem(area, position);
    }
}
