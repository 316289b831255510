/*
 * Test activity whose default intent targets FmImageSwitcher.
 */
package com.netease.urs.android.accountmanager.test.fragments;

import android.content.Intent;

import com.netease.urs.android.accountmanager.base.AppActivity;

public class TestActivity extends AppActivity
{

    @Override
    public Intent createDefaultIntent()
    {
        Intent intent = new Intent(this, FmImageSwitcher.class);
        return intent;
    }
}
