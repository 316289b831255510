/*
 * Test screen that swaps the switcher's image between a red and a blue bug on each click of
 * btn_click. Views are found in onViewCreated, after createContentView has returned the layout, so
 * getView is already set.
 */
package com.netease.urs.android.accountmanager.test.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.base.ThemeFragment;

import ray.toolkit.pocketx.widgets.EasyImageSwitcher;

public class FmImageSwitcher extends ThemeFragment implements View.OnClickListener
{
    EasyImageSwitcher switcher;
    boolean toggled;

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.tfm_imgswitcher, container, false);

        return v;
    }

    @Override
    public void onClick(View v)
    {
        // The image is picked before the flag flips: the first click, with toggled false, shows
        // the red bug, the second shows the blue one, and so on.
        switcher.setImageResource(toggled ? R.drawable.ic_bug_blue : R.drawable.ic_bug_red);
        toggled ^= true;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        switcher = ((EasyImageSwitcher) getView().findViewById(R.id.imgswitcher));
        switcher.setAnimateFirstView(false);

        getView().findViewById(R.id.btn_click).setOnClickListener(this);

    }
}
