package com.netease.urs.android.accountmanager.test.fragments;

import android.content.Intent;
import android.view.View;

public class FmTask21 extends TestFragment
{
    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        // Starts FmTask22 in the same task.
        startFragment(new Intent(getActivity(), FmTask22.class));
    }
}
