/*
 * Extends the library tab indicator so that choosing the mobile tab also tells the owning
 * FmAddAccount, which lets that page start its one-pass flow.
 */
package com.netease.urs.android.accountmanager.fragments.account;

import android.content.Context;
import android.util.AttributeSet;

import com.rey.material.widget.TabIndicatorView;

public class FmAddAccountTabIndicatorView extends TabIndicatorView {

    public FmAddAccountTabIndicatorView(Context context) {
        super(context);
    }

    public FmAddAccountTabIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FmAddAccountTabIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Set by FmAddAccount when it builds its view; while it is null, tab selection is not
     * forwarded.
     */
    public FmAddAccount host;

    @Override
    public void setCurrentTab(int index) {
        super.setCurrentTab(index);
        // Only TAB_MOBILE is forwarded; selecting other tabs just runs the library behaviour.
        if (index == FmAddAccount.TAB_MOBILE) {
            if (host != null) {
                host.notifyPageSelected(index);
            }
        }
    }
}
