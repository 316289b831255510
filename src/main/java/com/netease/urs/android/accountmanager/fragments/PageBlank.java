/*
 * Home page tab that shows nothing: its view is a bare TextView without text, built with the
 * application context rather than the inflater.
 */
package com.netease.urs.android.accountmanager.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.urs.android.accountmanager.fragments.account.BaseHomePage;

/**
 * 空白页面
 */
public class PageBlank extends BaseHomePage {

    /**
     * {@inheritDoc}
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return new TextView(getAppContext());
    }
}
