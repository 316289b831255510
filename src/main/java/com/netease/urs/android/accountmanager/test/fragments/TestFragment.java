/*
 * Base page for test screens: it inflates the fm_test_task layout, sends clicks on test_btn and
 * test_btn1 to its own onClick, titles itself with the concrete subclass's simple name and returns
 * false from shouldTrackEnter.
 */
package com.netease.urs.android.accountmanager.test.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.base.HttpCallbackFragment;

import ray.toolkit.pocketx.tool.Androids;

/**
 * Base for test pages. Subclasses react to the two test buttons wired in onCreateContentView by
 * overriding onClick, which does nothing here.
 */
public abstract class TestFragment extends HttpCallbackFragment implements View.OnClickListener {
    @Override
    protected boolean shouldTrackEnter() {
        return false;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater,  @Nullable ViewGroup container,  @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_test_task, container, false);
        // Both buttons share this fragment as their listener, so an overriding onClick has to tell
        // them apart by v.getId().
        Androids.setOnClickListener(view, this, R.id.test_btn, R.id.test_btn1);
        return view;
    }

    @Override
    public String getTitleText() {
        // Uses the runtime class, so each subclass shows its own name rather than TestFragment.
        return getClass().getSimpleName();
    }

    @Override
    public void onViewCreated(View view,  @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onClick(View v) {

    }
}
