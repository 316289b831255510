package com.netease.urs.android.accountmanager.test.fragments;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.netease.urs.android.accountmanager.constants.Const;

import ray.toolkit.pocketx.tool.XTrace;

/**
 * Opens a debug screen: TestActivity with the fragment class of that name; an empty name opens
 * TestActivity's own first screen.
 */
public class TestLauncher {

    public static void launch(Activity from, String fragmentClass) {
        Intent intent = new Intent(from, TestActivity.class);
        if (!TextUtils.isEmpty(fragmentClass)) {
            try {
                intent.putExtra(Const.CLASS_KEY, Class.forName(fragmentClass));
            } catch (ClassNotFoundException e) {
                XTrace.pStack(TestLauncher.class, e);
                return;
            }
        }
        from.startActivity(intent);
    }
}
