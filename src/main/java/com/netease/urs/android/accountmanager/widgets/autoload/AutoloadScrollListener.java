/*
 * Scroll listener that calls loadMore on a LoadTrigger adapter once the list has scrolled to its
 * very end.
 */
package com.netease.urs.android.accountmanager.widgets.autoload;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;

public class AutoloadScrollListener implements AbsListView.OnScrollListener {

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        ListAdapter adapter = view.getAdapter();
        
        if (totalItemCount == 0 || adapter == null) {
            return;
        }
        
        if (!(adapter instanceof LoadTrigger)) {
            return;
        }
        
        // The last adapter item must be visible, and its view's bottom must sit exactly on the
        // list's bottom edge inside the padding. A partly visible last row does not trigger a
        // load.
        if (firstVisibleItem + visibleItemCount != view.getCount()) {
            return;
        }
        
        View last = view.getChildAt(view.getChildCount() - 1);
        int bottom = last.getBottom();
        if (bottom != view.getHeight() - view.getListPaddingBottom()) {
            return;
        }
        ((LoadTrigger) adapter).loadMore();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

}
