/*
 * Test task whose test_btn posts "Hello" on the default event bus, so a registered FMTask13
 * finishes, and then finishes itself.
 */
package com.netease.urs.android.accountmanager.test.fragments;

import android.view.View;

import com.netease.urs.android.accountmanager.App;
import com.netease.urs.android.accountmanager.R;

public class FmTask31 extends TestFragment
{
    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        if (v.getId() == R.id.test_btn)
        {
            App.getDefaultEventBus().post("Hello");
            finish();
        }
    }
}
