/*
 * Inflates the error layout for a fragment and closes that fragment when the layout's close action
 * is tapped.
 */
package com.netease.urs.android.accountmanager.widgets;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.base.AppFragment;

/**
 * Error Page
 *
 */
public class ErrorPage implements View.OnClickListener {

    View view;
    AppFragment fragment;

    public ErrorPage(AppFragment fragment, LayoutInflater inflater, ViewGroup parent) {
        this.fragment = fragment;
        // Inflated with attachToRoot false, so the caller must add getView() to a parent itself.
        this.view = inflater.inflate(R.layout.fm_error, parent, false);
        this.view.findViewById(R.id.action_close).setOnClickListener(this);
    }

    public View getView() {
        return view;
    }

    @Override
    public void onClick(View v) {
        // The constructor registers this listener on the close action; a click closes the owning
        // fragment.
        fragment.close();
    }
}
