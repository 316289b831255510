/*
 * Test task whose click opens two fragments back to back: first FMTask12 in a new task through an
 * explicit intent, then FmTask21 through an intent built by AppUtils.createFragmentIntent.
 */
package com.netease.urs.android.accountmanager.test.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.netease.urs.android.accountmanager.tools.AppUtils;

public class FMTask11 extends TestFragment
{
    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        Intent intent = new Intent(getAppContext(), FMTask12.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startFragment(intent);
        startFragment(AppUtils.createFragmentIntent(FmTask21.class));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
    }
}
