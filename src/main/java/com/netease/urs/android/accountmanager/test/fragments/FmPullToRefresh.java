/*
 * Test screen that only inflates the pull-to-refresh layout. attachToRoot is false, so the view is
 * returned unattached for the caller to place in the container.
 */
package com.netease.urs.android.accountmanager.test.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.base.ThemeFragment;
import com.netease.urs.android.accountmanager.widgets.pull_to_refresh.PullToRefreshView;

public class FmPullToRefresh extends ThemeFragment
{
    public static final int REFRESH_DELAY = 2000;
    private PullToRefreshView refreshView;

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View content = inflater.inflate(R.layout.tfm_pull_to_refresh, container, false);
        return content;
    }
}
