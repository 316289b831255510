/*
 * Page base that builds each fragment's view inside a ThemeDelegate, which supplies the title bar,
 * title items and progress display. Subclasses return their content from createContentView, and
 * the final onCreateView always wraps it. The default title items are a back icon on the left,
 * plus a debug icon when dev tools are allowed and AppEnv reports a dev or test environment.
 * Clicks on them are dispatched by icon resource. Title setters, item lookups and getProgress all
 * go through the delegate, so they need onCreateView to have run.
 */
package com.netease.urs.android.accountmanager;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.loginapi.expose.Progress;
import com.netease.urs.android.accountmanager.tools.DevTools;
import com.netease.urs.android.accountmanager.widgets.TitleItem;

import java.util.List;

import ray.toolkit.pocketx.tool.Androids;

public abstract class ThemeFragment extends AppFragment implements TitleBarHost {


    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A new delegate is made on each view creation and replaces the previous one; content is
        // inflated against the delegate's container before being wrapped.
        themeDelegate = new ThemeDelegate(this, container);
        View view = createContentView(inflater, themeDelegate.getContainer(), savedInstanceState);
        return themeDelegate.wrapView(view);
    }

    @Override
    public Rect getContentInsets() {
        // Rect(left, top, right, bottom) of (0, 1, 0, 0) gives a one-unit top inset and none on
        // the other sides.
        return new Rect(0, 1, 0, 0);
    }

    private ThemeDelegate themeDelegate;

    public abstract View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);

    @Override
    public boolean hasTitleBar() {
        return true;
    }

    @Override
    public void setTitleResource(int resId) {
        this.themeDelegate.setTitleResource(resId);
    }

    @Override
    public int getTitleBarStyle() {
        return 0;
    }

    @Override
    public boolean isTitleOverlay() {
        return false;
    }

    @Override
    public TitleItem getTitleItem(TitleItem.Side side, int position) {
        return themeDelegate.getTitleItem(side, position);
    }

    @Override
    public void addTitleItems(List<TitleItem> items) {
        // Overrides should call super to keep the back item, whose icon onTitleItemClick matches
        // to call goBack.
        items.add(new TitleItem(TitleItem.Side.LEFT, TitleItem.Kind.ICON, R.drawable.ic_menu_back));

        addDevItems(items);
    }

    public void addDevItems(List<TitleItem> items) {
        if (shouldShowDevTools()) {
            // Both gates must pass: the subclass allows dev tools, and the environment is dev or
            // test.
            if (AppEnv.isDev() || AppEnv.isTest()) {
                items.add(new TitleItem(TitleItem.Kind.ICON, R.drawable.ic_bug_dev));
            }
        }
    }

    /**
     * 是否允许显示调试工具
     */
    protected boolean shouldShowDevTools() {
        return true;
    }

    @Override
    public void onBecomeInvisible() {
        super.onBecomeInvisible();
        // The keyboard is hidden each time the page stops being visible.
        Androids.hideKeyboard(getActivity());
    }


    @Override
    public void setTitle(String title) {
        themeDelegate.setTitle(title);
    }

    @Override
    public String getSubtitle() {
        return null;
    }

    @Override
    public void onTitleItemClick(TitleItem item) {
        // Items are matched by icon resource; any other icon is ignored here.
        switch (item.iconRes) {
            case R.drawable.ic_menu_back:
                goBack();
                break;
            case R.drawable.ic_bug_dev:
                DevTools.openDevTools(getAppActivity());
                break;
        }
    }

    @Override
    public boolean hasBackButton() {
        return true;
    }

    public void goBack() {
        Androids.hideKeyboard(getActivity());
        // When hosted by AppActivity, back goes through its onBackPressed, so an open dialog
        // handles it first and otherwise the navigator pops.
        getActivity().onBackPressed();
    }


    @Override
    public Progress getProgress() {
        // The delegate itself serves as the Progress.
        return themeDelegate;
    }

    @Override
    public TitleItem findTitleItem(int iconRes) {
        return themeDelegate.findTitleItem(iconRes);
    }

    @Override
    public TitleItem findTitleItemAt(int position) {
        return themeDelegate.findTitleItemAt(position);
    }

    public View getTitleItemView(int iconRes) {
        TitleItem ti = findTitleItem(iconRes);
        return ti != null ? ti.getView() : null;
    }

    /**
     * Pops this page, then shows the forbidden-error toast.
     */
    protected void onForbidden() {
        popCurrentFragment();
        Androids.shortToast(getActivity(), getString(R.string.error_forbidden));
    }
}
