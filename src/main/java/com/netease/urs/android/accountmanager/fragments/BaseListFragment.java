/*
 * Builds a list screen by inflating the fm_list frame and inserting the list view a subclass
 * supplies, while the empty view id it reports lets the inherited empty-list support switch
 * between the two.
 */
package com.netease.urs.android.accountmanager.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.netease.urs.android.accountmanager.FmListEmptySupport;
import com.netease.urs.android.accountmanager.R;

/**
 * 带有空结果页面的ListView基类。
 */
public abstract class BaseListFragment extends FmListEmptySupport {
    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout rootView = (FrameLayout) inflater.inflate(R.layout.fm_list, container, false);
        View listContent = createListContent(inflater, container, savedInstanceState);
        // Index 1 puts the list above the frame's first child and below any later ones, so the
        // layout must already hold at least one child; -1 by -1 makes the list fill the frame.
        rootView.addView(listContent, 1, new FrameLayout.LayoutParams(-1, -1));
        return rootView;
    }

    public abstract View createListContent(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);

    /*不特殊情况下，不用修改*/
    @Override
    public int getEmptyViewId() {
        return R.id.empty_view;
    }
}
