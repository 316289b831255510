/*
 * Base fragment that wraps each page's content in a themed frame with a title bar and menu items.
 * Menu, title and progress calls go to a ThemeBuilder made in onCreateView. Content comes through
 * the chain createView, createContentView, onCreateContentView, so a subclass overrides whichever
 * level it needs; the last one returns null by default. The default left back icon ends in goBack,
 * which hides the keyboard before the back press.
 */
package com.netease.urs.android.accountmanager.base;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.am.expose.Progress;
import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.ThemeBuilder;
import com.netease.urs.android.accountmanager.ThemeConfig;
import com.netease.urs.android.accountmanager.widgets.MenuItem;

import java.util.List;

import ray.toolkit.pocketx.tool.Androids;

public abstract class ThemeFragment extends AppFragment implements ThemeConfig {
    /**
     * Set only in onCreateView, so the menu, title and progress delegates need the view to exist
     * first.
     */
    private ThemeBuilder themeBuilder;

    @Override
    public void markInvisible() {
        super.markInvisible();
        Androids.hideKeyboard(getActivity());
    }

    protected void showForbiddenError() {
        // Closes the page and then tells the user why with a short toast.
        finish();
        Androids.shortToast(getActivity(), getString(R.string.error_forbidden));
    }

    public void goBack() {
        Androids.hideKeyboard(getActivity());
        getActivity().onBackPressed();
    }

    @Override
    public MenuItem getMenuItem(MenuItem.Area left, int pos) {
        return themeBuilder.getMenuItem(left, pos);
    }

    @Override
    public Progress getProgress() {
        // The builder itself serves as the Progress indicator for this page.
        return themeBuilder;
    }

    @Override
    public MenuItem findMenuItemByIcon(int i) {
        return themeBuilder.findMenuItemByIcon(i);
    }

    @Override
    public MenuItem findMenuItemById(int id) {
        return themeBuilder.findMenuItemById(id);
    }

    public View findMenuItemView(int id) {
        MenuItem item = findMenuItemById(id);
        // Returns null when no menu item has that id.
        return item == null ? null : item.getView();
    }

    @Override
    public void setTitleBarColor(int color) {
        themeBuilder.setTitleBarColor(color);
    }

    @Override
    public Rect getShadowRect() {
        // Default inset: 1 at the top and zero on the other sides.
        return new Rect(0, 1, 0, 0);
    }

    @Override
    public final @Nullable View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Content is built with the builder's root as its container, then attached to the
        // builder's frame, which becomes the fragment's view.
        themeBuilder = new ThemeBuilder(this, container);
        return themeBuilder.attachContent(createView(inflater, themeBuilder.getRoot(), savedInstanceState));
    }

    public View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return createContentView(inflater, container, savedInstanceState);
    }

    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return onCreateContentView(inflater, container, savedInstanceState);
    }

    public View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return null;
    }

    @Override
    public boolean isTitleBarVisible() {
        return true;
    }

    @Override
    public boolean isTitleBarAtTop() {
        return true;
    }

    @Override
    public boolean isScrollable() {
        return false;
    }

    @Override
    public void addMenuItems(List<MenuItem> items) {
        items.add(new MenuItem(MenuItem.Area.LEFT, MenuItem.Type.ICON, R.drawable.ic_menu_back));
    }

    @Override
    public void setTitle2(String text) {
        themeBuilder.setTitle2(text);
    }

    @Override
    public void onMenuItemClick2(MenuItem menuItem) {
        onMenuItemClick(menuItem);
    }

    public void onMenuItemClick(MenuItem menuItem) {
        // Only the back icon is handled here; an override can call super and then match its own
        // icons, as the login notice page does.
        if (menuItem.resId == R.drawable.ic_menu_back) {
            goBack();
        }
    }

    @Override
    public int getTitleBarColor() {
        return 0;
    }

    @Override
    public String getTitleText() {
        return null;
    }
}
