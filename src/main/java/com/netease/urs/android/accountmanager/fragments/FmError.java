/*
 * Fallback page that shows an error view under the standard title bar with a fixed title; because
 * it overrides createContentView, the base onCreateContentView is never reached.
 */
package com.netease.urs.android.accountmanager.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.urs.android.accountmanager.base.ThemeFragment;
import com.netease.urs.android.accountmanager.widgets.ErrorPage;

public class FmError extends ThemeFragment {

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return new ErrorPage(this, inflater, container).getView();
    }

    @Override
    public String getTitleText() {
        return "未知领域";
    }
}
