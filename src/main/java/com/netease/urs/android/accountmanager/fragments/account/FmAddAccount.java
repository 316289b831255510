/*
 * Shows a tabbed screen for adding an account: an email page on tab 0 and a mobile page on tab 1,
 * with titles and tab count taken from a string-array resource. The pager adapter records each
 * live page in pagesByIndex when it is instantiated and drops it when destroyed. The fragment
 * forwards permission results, menu clicks and fragment results to every recorded page. The
 * companion indicator view calls notifyPageSelected when the mobile tab becomes current.
 * accountAddState survives recreation through the saved bundle, and a value of 1 at destroy clears
 * the account manager's selected account.
 */
package com.netease.urs.android.accountmanager.fragments.account;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.urs.android.accountmanager.AppFragmentPage;
import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.base.ThemeFragment;
import com.netease.urs.android.accountmanager.library.AccountManager;
import com.netease.urs.android.accountmanager.tools.AppUtils;
import com.netease.urs.android.accountmanager.widgets.MenuItem;
import com.rey.material.widget.TabIndicatorView;

public class FmAddAccount extends ThemeFragment {
    protected static final int TAB_EMAIL = 0;
    protected static final int TAB_MOBILE = 1;
    protected static final int TAB_MOBILE_EXTRA = 2;
    /**
     * Written from outside through setAccountAddState and restored under "ACCOUNT_ADD_STATE"; only
     * the value 1 has an effect, in onDestroy.
     */
    protected int accountAddState;

    private String[] tabTitles;
    /**
     * Set when the arguments ask for the mobile tab; getItem copies it into the mobile page, so it
     * must be set before the adapter creates that page.
     */
    private boolean openMobileTab;
    /**
     * Holds only the pages the adapter currently has instantiated, keyed by tab position;
     * callbacks reach a page only while it is in here.
     */
    private final SparseArray<AppFragmentPage> pagesByIndex = new SparseArray<AppFragmentPage>();

    /**
     * Computed once here and afterwards only ever changed from false to true by checkMobileBound.
     */
    private boolean mobileBound;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tabTitles = getResources().getStringArray(R.array.tabs_add_account);
        mobileBound = !TextUtils.isEmpty(AppUtils.getCachedUtid());
        if (savedInstanceState != null) {
            // Falls back to 0 when the key is absent, which is the same value as a fresh start.
            accountAddState = savedInstanceState.getInt("ACCOUNT_ADD_STATE", 0);
        } else {
            accountAddState = 0;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (accountAddState == 1) {
            AccountManager.getInstance().resetSelectedAccount();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each page registered at this moment receives the result, whether or not it is the
        // visible tab.
        for (int i = 0; i < pagesByIndex.size(); i++) {
            pagesByIndex.valueAt(i).onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("ACCOUNT_ADD_STATE", accountAddState);
    }

    public void setAccountAddState(int state) {
        this.accountAddState = state;
    }

    public void checkMobileBound() {
        // Rereads the cached utid only while still unbound, so once true the value sticks.
        if (!mobileBound) {
            mobileBound = !TextUtils.isEmpty(AppUtils.getCachedUtid());
        }
    }

    public void notifyPageSelected(int position) {
        AppFragmentPage page = pagesByIndex.valueAt(position);
        // Only the mobile page reacts to selection; any other page type is ignored.
        if (page instanceof PageRealAddMobileAccount) {
            ((PageRealAddMobileAccount) page).startOnePassIfVisible();
        }
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fm_add_account, container, false);
        ViewPager viewPager = (ViewPager) layout.findViewById(R.id.viewpager);
        // The child fragment manager nests the pages inside this fragment, so their lifecycle
        // follows this one.
        viewPager.setAdapter(new PageAdapter(this.getChildFragmentManager()));
        // Keeps up to two pages on each side of the current one alive; with tabs 0 to 2 no page is
        // destroyed by switching tabs.
        viewPager.setOffscreenPageLimit(2);
        if (getArguments() != null) {
            // A missing type defaults to 1; only the value 2 jumps straight to the mobile tab,
            // without animation.
            int accountType = getArguments().getInt("_IK_ACCOUNT_TYPE", 1);
            if (accountType == 2) {
                viewPager.setCurrentItem(TAB_MOBILE, false);
                openMobileTab = true;
            }
        }

        FmAddAccountTabIndicatorView indicatorView = (FmAddAccountTabIndicatorView) layout.findViewById(R.id.indicator);
        indicatorView.setTabIndicatorFactory(new TabIndicatorView.ViewPagerIndicatorFactory(viewPager));
        indicatorView.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        // Gives the indicator a way back to notifyPageSelected.
        indicatorView.host = this;
        return layout;
    }

    @Override
    public void onMenuItemClick(MenuItem item) {
        super.onMenuItemClick(item);
        for (int i = 0; i < pagesByIndex.size(); i++) {
            pagesByIndex.valueAt(i).onMenuItemClick(item);
        }
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Object result) {
        super.onFragmentResult(requestCode, resultCode, result);
        for (int i = 0; i < pagesByIndex.size(); i++) {
            pagesByIndex.valueAt(i).onFragmentResult(requestCode, resultCode, result);
        }
    }

    @Override
    public Rect getShadowRect() {
        return null;
    }

    private class PageAdapter extends FragmentPagerAdapter {

        public PageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            BaseAddAccountPage page = null;
            switch (position) {
                case TAB_EMAIL:
                    page = new PageAddEmailAccount();
                    break;
                case TAB_MOBILE:
                    PageRealAddMobileAccount p = new PageRealAddMobileAccount();
                    // Passes on whether the screen was opened for a mobile account, so that page
                    // can start one-pass on its own.
                    p.autoStartOnePass = openMobileTab;
                    page = p;
                    break;
            }
            return page;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles and getCount both read the same array, so its length decides how many tabs
            // exist.
            return tabTitles[position];
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super may hand back a fragment the fragment manager restored instead of calling
            // getItem; registering here covers restored pages as well as new ones.
            Object page = super.instantiateItem(container, position);
            if (page instanceof AppFragmentPage) {
                pagesByIndex.put(position, (AppFragmentPage) page);
            }
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Removing by position keeps pagesByIndex in step, so callbacks never reach a
            // destroyed page.
            pagesByIndex.remove(position);
        }
    }
}
