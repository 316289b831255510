package com.netease.urs.android.accountmanager;

import android.content.Context;
import android.content.Intent;

import com.netease.urs.android.accountmanager.base.AppFragment;
import com.netease.urs.android.accountmanager.widgets.MenuItem;

/**
 * A page held by a parent AppFragment (the home tabs in FmMain, the add-account tabs in
 * FmAddAccount). Such a page is not on FragmentNav's stacks, so the pages it opens are started
 * from its parent.
 */
public class AppFragmentPage extends AppFragment {

    /**
     * False for a page that lives inside a parent fragment.
     */
    protected boolean isStandalone() {
        return true;
    }

    public AppFragment getParentAppFragment() {
        return (AppFragment) getParentFragment();
    }

    /**
     * Opens a page on top of the parent fragment.
     */
    public AppFragment getChildFragment(Intent intent) {
        return getParentAppFragment().startFragment(intent);
    }

    @Override
    public AppFragment startFragment(Intent intent) {
        return isStandalone() ? super.startFragment(intent) : getChildFragment(intent);
    }

    public Context getHostContext() {
        return getActivity();
    }

    /**
     * The parent's title bar hands its menu clicks on to its pages.
     */
    public void onMenuItemClick(MenuItem item) {
    }
}
