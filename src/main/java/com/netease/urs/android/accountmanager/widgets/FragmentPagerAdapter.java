/*
 * Pager adapter that records each fragment the base adapter instantiates, keyed by position, so
 * getFragment can return the live fragment for a page. Entries are dropped again when their page
 * is destroyed.
 */
package com.netease.urs.android.accountmanager.widgets;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.SparseArray;
import android.view.ViewGroup;

public abstract class FragmentPagerAdapter<T extends Fragment> extends android.support.v4.app.FragmentPagerAdapter {

    /**
     * Holds only the pages currently instantiated.
     */
    private SparseArray<Fragment> fragments = new SparseArray<>();

    public FragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Returns null for a position with no live page; the cast to T is unchecked, so a wrong
     * subtype fails only where the caller uses it.
     */
    @SuppressWarnings("unchecked")
    public T getFragment(int position) {
        return (T) fragments.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        // Removing the entry keeps getFragment from returning a destroyed fragment.
        fragments.remove(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object item = super.instantiateItem(container, position);
        // Items other than fragments are rejected before being recorded.
        if (!(item instanceof Fragment)) {
            throw new IllegalArgumentException("The page is not fragment");
        }
        fragments.put(position, (Fragment) item);
        return item;
    }
}
