/*
 * Builds a themed page around a content view, reading its layout choices from the ThemeConfig it
 * was given. attachContent wraps the content in a shadow scroll or frame container when asked, and
 * places it below the title bar or behind it. It then colors and titles the bar and fills the left
 * and right menu strips with views built from the config's MenuItems. Clicks on those views go
 * back to config.onMenuItemClick2, while onProgress and onDone switch between the spinner and the
 * right menu. titleBar, titleText, progressView and the menu strips are set inside attachContent,
 * so it must run before the title, color, menu and progress methods.
 */
package com.netease.urs.android.accountmanager;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.am.expose.Progress;
import com.netease.urs.android.accountmanager.widgets.MenuItem;
import com.netease.urs.android.accountmanager.widgets.ShadowFrameLayout;
import com.netease.urs.android.accountmanager.widgets.ShadowLayout;
import com.netease.urs.android.accountmanager.widgets.ShadowScrollView;
import com.netease.urs.android.accountmanager.widgets.spb.CircularProgressView;

import java.util.ArrayList;
import java.util.List;

/**
 * 主题页面构造:标配top title栏,加滚动容器
 */
public class ThemeBuilder implements ThemeConfig,Progress {
    private RelativeLayout root;
    private ThemeConfig config;
    private LinearLayout leftMenu, rightMenu;
    private View titleBar;
    private TextView titleText;
    private CircularProgressView progressView;

    /**
     * Each menu view's tag must be its MenuItem, as the cast here and in the lookups requires.
     */
    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MenuItem menuItem = (MenuItem) v.getTag();
            config.onMenuItemClick2(menuItem);
        }
    };

    public ThemeBuilder(ThemeConfig themeConfig, ViewGroup decorView) {
        this.config = themeConfig;
        // Inflating against decorView with attachToRoot false resolves the root's layout params
        // without adding it; the caller attaches the returned root.
        root = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.layout_theme, decorView, false);
    }

    public ViewGroup getRoot() {
        return root;
    }

    public View attachContent(View content) {
        if (content != null) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -1);
            final Rect shadowRect = getShadowRect();
            final boolean isScroll = isScrollable();
            // A shadow rect or a scrollable config forces a wrapper. Scrolling picks
            // ShadowScrollView, otherwise ShadowFrameLayout is used, and both receive the rect,
            // which may be null when only scrolling is on.
            if (shadowRect != null || isScroll) {
                FrameLayout container;
                ShadowLayout shadowLayout;
                if (isScroll) {
                    ShadowScrollView scrollView = new ShadowScrollView(content.getContext());
                    container = scrollView;
                    shadowLayout = scrollView;
                } else {
                    ShadowFrameLayout frameLayout = new ShadowFrameLayout(content.getContext());
                    container = frameLayout;
                    shadowLayout = frameLayout;
                }
                container.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
                shadowLayout.setShadowRect(shadowRect);
                container.addView(content, new ViewGroup.LayoutParams(-1, -1));
                content = container;
            }
            // With the title bar on top, the content goes at index 1, laid out below the bar and
            // stretched to the bottom. Otherwise it goes first at index 0, filling the root and
            // drawn beneath the bar.
            if (config.isTitleBarAtTop()) {
                layoutParams.addRule(RelativeLayout.BELOW, R.id.title_bar);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                root.addView(content, 1, layoutParams);
            } else {
                root.addView(content, 0, layoutParams);
            }
        }
        titleBar = findViewById(R.id.title_bar);
        titleBar.setBackgroundColor(getTitleBarColor());
        if (!isTitleBarVisible()) {
            //不显示
            titleBar.setVisibility(View.GONE);
        }
        progressView = (CircularProgressView) findViewById(R.id.progress);
        titleText = (TextView) findViewById(R.id.qr_text_title);
        setTitle2(getTitleText());

        List<MenuItem> menuItems = new ArrayList<>();
        addMenuItems(menuItems);
        //add menus
        if (menuItems.size() > 0) {
            leftMenu = (LinearLayout) findViewById(R.id.layout_titlebar_menu_left);
            rightMenu = (LinearLayout) findViewById(R.id.layout_titlebar_menu_right);

            int gap = getContext().getResources().getDimensionPixelOffset(R.dimen.gap_between_title_menu);

            for (MenuItem menuItem : menuItems) {
                LinearLayout.LayoutParams menuParams = new LinearLayout.LayoutParams(-2, -2);
                // menuParams is changed after the view may have taken it, so the margins below
                // reach only views whose layout params are that same object.
                View menuItemView = menuItem.inflateView(getContext(), menuItem.resId, menuParams);
                if (menuItemView.getLayoutParams() == null) {
                    //没有设置layoutParams,使用默认的
                    menuItemView.setLayoutParams(menuParams);
                }
                menuItemView.setOnClickListener(menuClickListener);
                switch (menuItem.area) {
                    case LEFT:
                        // The gap goes on the outer side: left items get a left margin, right
                        // items a right margin.
                        menuParams.leftMargin = gap;
                        leftMenu.addView(menuItemView);
                        break;
                    case RIGHT:
                        menuParams.rightMargin = gap;
                        rightMenu.addView(menuItemView);
                        break;
                }
            }
        }
        return root;
    }


    @Override
    public void setTitleBarColor(int color) {
        titleBar.setBackgroundColor(color);
    }

    @Override
    public void setTitle2(String title) {
        // Titles over 10 characters keep the first 8 plus two dots, so a 12-character title
        // becomes 10 characters, while one of exactly 10 stays whole.
        if(title!=null&&title.length()>10){
            title=title.substring(0,8)+"..";
        }
        titleText.setText(title);
    }

    public View findViewById(int resId) {
        return root.findViewById(resId);
    }

    @Override
    public MenuItem findMenuItemById(int itemId) {
        return findMenuItem(itemId, false);
    }

    @Override
    public MenuItem getMenuItem(MenuItem.Area area, int position) {
        switch (area) {
            case LEFT:
                // A position at or past the child count returns null rather than throwing.
                if (position < leftMenu.getChildCount()) {
                    return (MenuItem) leftMenu.getChildAt(position).getTag();
                }
                break;
            case RIGHT:
                if (position < rightMenu.getChildCount()) {
                    return (MenuItem) rightMenu.getChildAt(position).getTag();
                }
                break;
        }
        return null;
    }

    /**
     * Searches the left strip, then the right, and returns the first hit. With iconOrId true an
     * item matches on resId or on itemId; with false only itemId is compared.
     */
    private MenuItem findMenuItem(int searchValue, boolean iconOrId) {
        ViewGroup[] menuList = new ViewGroup[]{leftMenu, rightMenu};
        for (ViewGroup menu : menuList) {
            int cnt = menu.getChildCount();
            for (int i = 0; i < cnt; i++) {
                View menuView = menu.getChildAt(i);
                MenuItem menuItem = (MenuItem) menuView.getTag();
                if (iconOrId && menuItem.resId == searchValue) {
                    return menuItem;
                }
                if (menuItem.itemId == searchValue) {
                    return menuItem;
                }
            }
        }
        return null;
    }


    @Override
    public boolean isTitleBarAtTop() {
        return config.isTitleBarAtTop();
    }

    @Override
    public Context getContext() {
        return config.getContext();
    }

    @Override
    public boolean isTitleBarVisible() {
        return config.isTitleBarVisible();
    }


    @Override
    public Rect getShadowRect() {
        return config.getShadowRect();
    }

    @Override
    public void addMenuItems(List<MenuItem> menuItems) {
        config.addMenuItems(menuItems);
    }

    @Override
    public String getTitleText() {
        return config.getTitleText();
    }

    @Override
    public void onMenuItemClick2(MenuItem menuItem) {
        config.onMenuItemClick2(menuItem);
    }

    @Override
    public boolean isScrollable() {
        return config.isScrollable();
    }

    @Override
    public MenuItem findMenuItemByIcon(int iconId) {
        return findMenuItem(iconId, true);
    }

    @Override
    public int getTitleBarColor() {
        int color = config.getTitleBarColor();
        // Zero from the config means use the titlebar color resource, so a fully transparent title
        // bar can't be requested this way.
        if (color == 0) {
            color = getContext().getResources().getColor(R.color.titlebar);
        }
        return color;
    }

    @Override
    public void onDone(boolean result) {
        progressView.setVisibility(View.GONE);
        rightMenu.setVisibility(View.VISIBLE);
    }

    @Override
    public Progress getProgress() {
        return this;
    }

    @Override
    public void onProgress() {
        progressView.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the right strip's space in the layout while the spinner
        // shows.
        rightMenu.setVisibility(View.INVISIBLE);
    }
}
